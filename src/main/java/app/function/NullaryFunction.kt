package app.function

/**
 * A function with no arguments that returns R, usable as a lambda.
 */
public fun interface NullaryFunction<out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): R
}
