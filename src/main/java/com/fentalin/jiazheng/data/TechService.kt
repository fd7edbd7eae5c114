package com.fentalin.jiazheng.data

// 技师服务
data class TechService(val name: String, val price: Int, val minutes: Int, val desc: String, val serviceId: String = "")
