/*
 * These are the outcomes a fetch reports in FetchResult's status.
 */
package com.cybenex.cole

enum class FetchStatus{
    OK, FAILED, OFFLINE, STATUS_CODE_NOT_OK
}
