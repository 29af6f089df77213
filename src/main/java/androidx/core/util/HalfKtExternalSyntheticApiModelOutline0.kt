/*
 * Tells a JobInfo.Builder whether its job must wait until the battery is not low.
 */
package androidx.core.util

import android.app.job.JobInfo

object `HalfKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(
        builder: JobInfo.Builder,
        value: Boolean,
    ) {
        builder.setRequiresBatteryNotLow(value)
    }
}
