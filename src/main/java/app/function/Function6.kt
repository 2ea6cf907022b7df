package app.function

/**
 * A 6-ary function of parameter types [P1], [P2], [P3], [P4], [P5] and [P6] and return type [R].
 */
public fun interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): Any?
}
