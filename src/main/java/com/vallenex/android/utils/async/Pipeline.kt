/*
 * Runs tasks for a named pipeline either on a fixed pool of worker threads or as coroutines on a
 * supervisor scope. submit gives each Task a generation, a back-reference to the pipeline and a
 * sequence-numbered tag. It then launches suspendable tasks on the scope and hands the rest to the
 * executor. When the pipeline is prioritized, the executor's queue orders tasks by generation,
 * then Priority, then timestamp. Task is a FutureTask that finishes through set or setException,
 * and done calls its callback unless it was cancelled; shutdown stops only the executor.
 */
package com.vallenex.android.utils.async

import android.net.TrafficStats
import android.os.Process
import android.os.SystemClock
import com.vallenex.android.utils.ItvLog
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class Pipeline(name: String, private val options: Options) {
    private val TAG = "Pipeline($name): "
    val name: String = name
    private val superJob: CompletableJob = SupervisorJob()
    /**
     * The coroutineContext getter reads superJob, so superJob has to be initialized above this
     * line; the getter itself has no backing field to order.
     */
    val scope = CoroutineScope(coroutineContext)
    private val suspendTasksCount = AtomicInteger()
    /**
     * Only barriers advance this counter, by 2 each time, so tasks submitted between two barriers
     * share an even generation and each barrier takes the odd one between them.
     */
    private val currentGeneration = AtomicInteger()
    private val lastSubmitted = AtomicInteger()
    private val inputQueue: BlockingQueue<Runnable>
    private val threadFactory: ThreadFactory
    private val executionService: ThreadPoolExecutor

    init {
        ItvLog.d(TAG, "Initializing...")
        // Both queues are unbounded and the core and maximum pool sizes are equal, so the executor
        // never grows past getWorkers() threads and execute never rejects for lack of room.
        inputQueue = if (options.getPrioritized()) PriorityBlockingQueue(
            options.getInititialCapacity(),
            runnablePrioritizer
        ) else LinkedBlockingQueue()
        threadFactory = BackgroundThreadFactory(name)
        executionService = InputExecutor(
            options.getWorkers(),
            options.getWorkers(),
            options.getKeepAliveTime(),
            options.getTimeUnit(),
            inputQueue,
            threadFactory
        )
    }

    /**
     * A SupervisorJob parent keeps one failed suspend task from cancelling its siblings. Tasks block (runBlocking) while
     * they wait for the M11 SDK, which runs on Dispatchers.Default (as many threads as CPUs, at least 2): on IO they
     * cannot take all of those threads and leave the SDK none.
     */
    private val coroutineContext: CoroutineContext get() = superJob + Dispatchers.IO

    /**
     * Hands this pipeline and the producer to PipelinePromise.
     */
    fun <T> makePromise(producer: Callable<Promise<T>>): Promise<T> {
        return PipelinePromise(this, producer)
    }

    fun submit(task: Task) {
        val generation: Int
        if (task.isBarrier) {
            // getWorkers() is read again here rather than cached, so changing the shared Options
            // after construction changes this check but not the pool size.
            if (options.getWorkers() > 1) {
                throw IllegalArgumentException("Can't satisfy a barrier task in a non-serial pipeline")
            }
            // The barrier gets its own generation, between the tasks submitted before and after it.
            generation = currentGeneration.addAndGet(2) - 1
        } else {
            generation = currentGeneration.get()
        }
        task.generationNumber = generation
        task.pipeline = this
        // Produces tags such as "net.5.no-suspend" or "net.6.suspend.fetch", keeping any tag the
        // caller set as a suffix.
        task.tag =
            "$name.${lastSubmitted.incrementAndGet()}.${if (task.canSuspend) "suspend" else "no-suspend"}${if (task.tag.isNullOrEmpty()) "" else ".${task.tag}"}"
        // Suspendable tasks skip the executor and its queue, so generation and priority do not
        // order them; suspendTasksCount alone tracks them.
        if (task.canSuspend) {
            suspendTasksCount.incrementAndGet()
            ItvLog.d(TAG, "PipelineJob.submit: ${task.tag} ${getQueueState()}")
            task.coroutineJob = scope.launch {
                ItvLog.d(TAG, "PipelineJob.run: ${task.tag} ${getQueueState()}")
                try {
                    task.suspendRun()
                } finally {
                    task.coroutineJob = null
                    suspendTasksCount.decrementAndGet()
                    ItvLog.d(TAG, "PipelineJob.done: ${task.tag} ${getQueueState()}")
                }
            }
        } else {
            // Uses execute because InputExecutor rejects submit. Queuing the Task itself lets the
            // comparator cast queue entries back to Task.
            executionService.execute(task)
            ItvLog.d(TAG, "PipelineJob.submit: ${task.tag} ${getQueueState()}")
        }
    }

    /**
     * The three reads are not taken atomically, so the total is only a snapshot and can be briefly
     * off while tasks move between states.
     */
    fun getTasksCount() = inputQueue.size + executionService.activeCount + suspendTasksCount.get()

    fun getQueueState(): String =
        "(TASK_QUEUE (total: ${getTasksCount()}) (suspend: ${suspendTasksCount.get()}) (no-suspend: ${inputQueue.size} + ${executionService.activeCount}))"

    /**
     * Waits up to the timeout for queued and running tasks, then interrupts workers. Coroutines on
     * scope are not cancelled here.
     */
    fun shutdown(timeout: Long, unit: TimeUnit) {
        executionService.shutdown()
        try {
            if (executionService.awaitTermination(timeout, unit)) {
                ItvLog.i(TAG, "ExecutionService terminated gracefully.")
            } else {
                ItvLog.w(
                    TAG,
                    "ExecutionService does not terminate gracefully in time, forcing termination."
                )
                executionService.shutdownNow()
            }
        } catch (ex: InterruptedException) {
            ItvLog.e(TAG, "Shutdown interrupted", ex)
        }
        ItvLog.i(TAG, "Shut down.")
    }

    /**
     * A FutureTask carrying what the pipeline needs to order, tag and report a unit of work;
     * submit fills in pipeline, generationNumber and tag before the task runs.
     */
    class Task : FutureTask<Any?>, RunnableFuture<Any?> {
        var coroutineJob: Job? = null

        @Volatile
        var generationNumber = 0

        lateinit var pipeline: Pipeline
        var tag: String? = null
        private val callable: Callable<Any?>
        val priority: Priority
        val isBarrier: Boolean
        val timestamp: Long
        /**
         * The synchronized getter pairs with the synchronized cancel, which clears callback.
         */
        @get:Synchronized
        var callback: Promise.Callback<Any?>?
        internal val started: AtomicBoolean
        private val TAG = "Pipeline.Task"

        /** Whether the callable is a [SuspendCallable] that runs as a coroutine. */
        val canSuspend: Boolean
            get() = SuspendCallable.canSuspend(callable)

        /** Runs the suspending callable and completes this future with its outcome. */
        suspend fun suspendRun() {
            // Throwables, including coroutine cancellation, become the future's exception rather
            // than reaching the caller.
            try {
                set(SuspendCallable.call(callable))
            } catch (t: Throwable) {
                setException(t)
            }
        }

        @JvmOverloads
        constructor(
            callable: Callable<*>,
            callback: Promise.Callback<Any?>?,
            priority: Priority,
            isBarrier: Boolean,
            timestamp: Long = SystemClock.uptimeMillis()
        ) : super(callable as Callable<Any?>) {
            this.callable = callable
            this.callback = callback
            this.priority = priority
            this.isBarrier = isBarrier
            this.timestamp = timestamp
            started = AtomicBoolean(false)
        }

        @JvmOverloads
        constructor(
            callable: Callable<*>,
            callback: Promise.Callback<Any?>?,
            priority: Priority,
            timestamp: Long = SystemClock.uptimeMillis()
        ) : this(
            callable, callback, priority, false, timestamp
        )

        constructor(callable: Callable<*>, priority: Priority, barrier: Boolean) : this(
            callable,
            null,
            priority,
            barrier,
            SystemClock.uptimeMillis()
        )

        constructor(callable: Callable<*>, priority: Priority) : this(
            callable,
            null,
            priority,
            SystemClock.uptimeMillis()
        )

        /**
         * When a suspendable Task is run as a plain Runnable, it blocks this thread in runBlocking
         * on the pipeline's context until the launched child finishes. Storing the child job lets
         * cancel reach it meanwhile.
         */
        override fun run() {
            ItvLog.d(pipeline.TAG, "PipelineJob.run: $tag")
            if (canSuspend) {
                try {
                    runBlocking(pipeline.coroutineContext) {
                        launch {
                            suspendRun()
                        }.also { coroutineJob = it }.join()
                    }
                } catch (t: Throwable) {
                    setException(t)
                } finally {
                    coroutineJob = null
                }
            } else {
                super.run()
            }
            ItvLog.d(pipeline.TAG, "PipelineJob.done: $tag")
        }

        /**
         * FutureTask calls done after set, setException or cancel; a cancelled task reports
         * nothing.
         */
        override fun done() {
            if (callback != null && !isCancelled) {
                callback!!.onFinish(this)
            }
            super.done()
        }

        @Synchronized
        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            // With no coroutine, this is a normal FutureTask cancel that returns false when the
            // task has already completed. While a coroutine runs, FutureTask is not cancelled
            // here; the job is cancelled instead, and clearing callback keeps done from reporting
            // the outcome.
            if (coroutineJob == null && !super.cancel(mayInterruptIfRunning)) return false
            if (coroutineJob != null) ItvLog.d(TAG, "Cancelling task $tag $coroutineJob.")
            coroutineJob?.cancel()
            callback = null
            return true
        }

        override fun toString(): String {
            return super.toString()
        }
    }

    private class RunnablePrioritizer : Comparator<Runnable> {
        override fun compare(task1: Runnable, task2: Runnable): Int {
            // The cast holds only because Pipeline puts nothing but Task instances into the queue.
            return taskPrioritizer.compare(task1 as Task, task2 as Task)
        }
    }

    private class InputExecutor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>,
        threadFactory: ThreadFactory
    ) : ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory) {
        /**
         * ThreadPoolExecutor.submit would wrap the work in a plain FutureTask, which would break
         * the Task cast in a prioritized queue, so all three overloads throw.
         */
        override fun submit(task: Runnable): Future<*> {
            throw UnsupportedOperationException()
        }

        override fun <T> submit(task: Runnable, result: T): Future<T> {
            throw UnsupportedOperationException()
        }

        override fun <T> submit(task: Callable<T>): Future<T> {
            throw UnsupportedOperationException()
        }
    }

    class BackgroundThreadFactory(name: String) : ThreadFactory {
        companion object {
            /**
             * Shared by every factory, so each pipeline gets a distinct pool number in its thread
             * names.
             */
            private val poolNumber = AtomicInteger(1)
        }

        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
            // Example: a pipeline named "net" built as the third pool names its threads
            // "net-background-pool-3-thread-1", "-2" and so on.
            namePrefix = name + "-background-pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-"
        }

        override fun newThread(r: Runnable): Thread {
            val command =
                Runnable {
                    // Process.setThreadPriority affects the calling thread, so it runs inside the
                    // new thread before the work starts.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)
                    // Tags this thread's socket traffic with the shared pool counter's value as
                    // read when the thread starts.
                    TrafficStats.setThreadStatsTag(poolNumber.get())
                    r.run()
                }
            val t = Thread(
                group, command, namePrefix + threadNumber.getAndIncrement(), 0
            )
            // New threads inherit daemon status and priority from the creating thread; these lines
            // reset both so pool threads keep the process alive and start at normal Java priority.
            if (t.isDaemon) {
                t.isDaemon = false
            }
            if (t.priority != Thread.NORM_PRIORITY) {
                t.priority = Thread.NORM_PRIORITY
            }
            return t
        }
    }

    /**
     * Compared by ordinal, so CRITICAL sorts first and OFFLINE last; the priority queue hands out
     * the smallest entry first.
     */
    enum class Priority {
        CRITICAL,
        HIGH,
        MEDIUM,
        LOW,
        OFFLINE
    }

    /**
     * Builder-style settings read when the Pipeline is constructed. The defaults are an
     * unprioritized queue with initial capacity 20, one worker and a 30-second keep-alive.
     */
    class Options {
        private var prioritized = false
        private var inititialCapacity: Int
        private var workers: Int
        private var keepAliveTime: Long
        private var timeUnit: TimeUnit

        init {
            inititialCapacity = 20
            workers = 1
            keepAliveTime = 30
            timeUnit = TimeUnit.SECONDS
        }

        fun getPrioritized() = prioritized

        fun getInititialCapacity() = inititialCapacity

        fun getWorkers() = workers

        fun getKeepAliveTime() = keepAliveTime

        fun getTimeUnit() = timeUnit

        fun setPrioritized(flag: Boolean): Options {
            prioritized = flag
            return this
        }

        fun setInitialCapacity(capacity: Int): Options {
            inititialCapacity = capacity
            return this
        }

        fun setWorkers(number: Int): Options {
            workers = number
            return this
        }

        fun setKeepAliveTime(amount: Long): Options {
            keepAliveTime = amount
            return this
        }

        fun setTimeUnit(unit: TimeUnit): Options {
            timeUnit = unit
            return this
        }
    }

    companion object {
        val taskPrioritizer: Comparator<Task> = TaskPrioritizer()
        private val runnablePrioritizer: Comparator<Runnable> = RunnablePrioritizer()

        /**
         * Writes one entry per slot with a two-wide index, such as " 3. " followed by the entry's
         * text and a blank line.
         */
        private fun dumpQueue(name: String, queue: Array<Runnable?>, buf: StringBuilder) {
            buf.append(name).append(" queue contents:\n")
            for (i in queue.indices) {
                buf.append(String.format(Locale.US, "%2d. ", i)).append(queue[i]).append("\n\n")
            }
        }
    }

    private class TaskPrioritizer : Comparator<Task> {
        override fun compare(object1: Task, object2: Task): Int {
            // A lower generation always wins, so a barrier stays behind every task submitted
            // before it, whatever their priorities.
            val gen = object1.generationNumber - object2.generationNumber
            if (gen != 0) {
                return gen
            }
            val prio = object1.priority.compareTo(object2.priority)
            // Within the same generation and priority, the newer task comes first. Example:
            // timestamps 1000 and 900 give 900 - 1000 = -100, so the task stamped 1000 is taken
            // first.
            return if (prio == 0) (object2.timestamp - object1.timestamp).toInt() else prio
        }
    }
}
