/*
 * Activity entry point whose only job on creation is to set the AppRoot composable as its
 * content.
 */
package com.fentalin.jiazheng

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppRoot() }
    }
}
