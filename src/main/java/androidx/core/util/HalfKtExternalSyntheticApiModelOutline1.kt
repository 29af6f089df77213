/*
 * Tells a JobInfo.Builder whether its job must wait until device storage is not low.
 */
package androidx.core.util

import android.app.job.JobInfo

object `HalfKt$$ExternalSyntheticApiModelOutline1` {
    @JvmStatic
    fun m(
        builder: JobInfo.Builder,
        value: Boolean,
    ) {
        builder.setRequiresStorageNotLow(value)
    }
}
