/*
 * Tag text plus an Int kind, which defaults to 0 when omitted.
 */
package com.fentalin.jiazheng.data

data class TagInfo(val text: String, val kind: Int = 0)
