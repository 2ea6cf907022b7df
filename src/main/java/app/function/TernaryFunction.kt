package app.function

/**
 * A 3-ary function of parameter types [P1], [P2] and [P3] and return type [R].
 */
public fun interface TernaryFunction<in P1, in P2, in P3, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(arg0: P1, arg1: P2, arg2: P3): R
}
