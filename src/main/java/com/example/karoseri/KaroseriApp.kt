/*
 * Stores the running Application in a static field so any code can get the app context through
 * getContext.
 */
package com.example.karoseri

import android.app.Application
import android.content.Context

class KaroseriApp : Application() {
    companion object {
        private lateinit var instance: KaroseriApp

        /**
         * This fails if it is called before onCreate has assigned instance.
         */
        fun getContext(): Context {
            return instance.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
