package com.jaltatix.sleep.bean

/**
 * Every field is required, and deviceImg is an Int, unlike the String DataBean.img.
 */
data class PartDeviceBean(
        var deviceName: String,//设备类别名称
        var devicePart:Int,
        var deviceState: Int,//设备状态
        var deviceTypeName: String,//设备类型
        var deviceType: Int,//设备类型
        var deviceImg: Int//设备图片
)
