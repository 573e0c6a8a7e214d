@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Wraps this suspend block and its [receiver] in a continuation that is not intercepted.
 * When started, it runs the block and resumes [completion] with its result.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The probe may wrap completion; the returned continuation is the one used as completion from
    // here on.
    val probeCompletion = probeCoroutineCreated(completion)
    // A compiled suspend lambda builds its own fresh state machine bound to receiver, so no
    // wrapper is needed.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // Without a context a restricted continuation is enough
        if (context === EmptyCoroutineContext)
            // The restricted base class reports an empty context, so it is only used when
            // completion's context is already empty.
            UninterceptedCoroutine(
                probeCompletion as Continuation<Any?>,
                this as Function2<Any?, Any?, Any?>,
                receiver
            )
        else
            UninterceptedCoroutineWithContext(
                probeCompletion as Continuation<Any?>,
                context,
                this as Function2<Any?, Any?, Any?>,
                receiver
            )
    }
}

/**
 * Intercept continuation with [ContinuationInterceptor].
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this

/**
 * Two-step state machine around a plain function block: label 0 starts the block, label 1 receives
 * its result after a suspension, and label 2 means it has finished.
 */
private class UninterceptedCoroutine(
    completion: Continuation<Any?>,
    private val block: Function2<Any?, Any?, Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    private var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // just in case there was error passed in
                // The block gets this as its continuation. If it returns without suspending, that
                // value goes straight to completion. Otherwise it later resumes this with label 1.
                block.invoke(receiver, this)
            }
            1 -> {
                // From here any further resume reaches the else branch and throws.
                label = 2
                // resumed after the block suspended: pass its result on
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
}

/**
 * Same state machine, but it keeps completion's context so that intercepted() can apply its
 * interceptor.
 */
private class UninterceptedCoroutineWithContext(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Any?, Any?, Any?>,
    private val receiver: Any?
) : ContinuationImpl(completion as Continuation<Any?>, context) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // just in case there was error passed in
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                // resumed after the block suspended: pass its result on
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
}
