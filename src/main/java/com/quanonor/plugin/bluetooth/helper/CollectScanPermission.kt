/*
 * Suspends while collecting the handler's scan-permission flow, passing each value to a
 * ScanPermissionCollector.
 */
package com.quanonor.plugin.bluetooth.helper

import android.app.Activity

suspend fun collectScanPermission(handler: GGPermissionHandler, activity: Activity){
    handler.scanPermissionStatus.collect(ScanPermissionCollector(activity))
}
