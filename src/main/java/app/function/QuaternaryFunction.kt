package app.function

/**
 * A 4-ary function of parameter types [P1], [P2], [P3] and [P4] and return type [R].
 */
public fun interface QuaternaryFunction<in P1, in P2, in P3, in P4, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(arg0: P1, arg1: P2, arg2: P3, arg3: P4): R
}
