// Stand-in for CameraX's ImageAnalysis (no camera device here): keeps its analyzer, which gets no frames.
package androidx.camera.core

import java.util.concurrent.Executor

/**
 * setAnalyzer only records the executor and analyzer; CameraX would run the analyzer on that
 * executor for each frame.
 */
class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST

        fun setBackpressureStrategy(strategy: Int): Builder {
            this.strategy = strategy
            return this
        }

        fun build() = ImageAnalysis(strategy)
    }

    var analyzer: Analyzer? = null
        private set
    var analyzerExecutor: Executor? = null
        private set

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzerExecutor = executor
        this.analyzer = analyzer
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}
