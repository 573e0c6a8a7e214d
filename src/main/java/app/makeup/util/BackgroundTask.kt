package app.makeup.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Class for Task (Task <- Process & Deliver)
 *
 */
abstract class BackgroundTask<Params, Progress, Result> {

    /** result **/
    var result: Result? = null

    /**
     * execute
     *
     * @param input
     */
    fun execute(vararg input: Params?) {
        GlobalScope.launch(Dispatchers.Main) {
            // start is always called before process is scheduled.
            start()
            val output = GlobalScope.async(Dispatchers.IO) {
                // The value is also stored in the shared result field, but deliver gets this call's
                // own value, so a later execute call cannot swap it.
                process(*input).also { result = it }
            }.await()
            GlobalScope.launch(Dispatchers.Main) {
                deliver(output)
            }
        }
    }

    /**
     * on start to execute
     */
    abstract fun start()

    /**
     * process a task in background
     *
     * @param p
     * @return the result handed to [deliver]
     */
    abstract fun process(vararg p: Params?): Result?

    /**
     * for the result
     *
     * @param p
     */
    abstract fun deliver(p: Result?)
}
