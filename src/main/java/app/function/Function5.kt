package app.function

/**
 * A 5-ary function of parameter types [P1], [P2], [P3], [P4] and [P5] and return type [R].
 */
public fun interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): Any?
}
