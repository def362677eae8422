package com.jaltatix.sleep.utils

import android.os.Bundle
import android.os.Handler

/**
 * Turns a recognised Chinese sentence into one of MainActivity.MyHandler's commands: a Message whose
 * what is the handler's case and whose data holds the amount as int "value". Returns the reply to
 * speak; a sentence it cannot place sends nothing and gets [AGAIN].
 *
 * Order of reading: accessories (窗帘, 沙发, 灯/亮度), then hardness (软/硬/硬度/气压/腰), then the
 * lifting presets, then lifting of the head side (头/肩/背/床头) or the foot side (腿/脚/足/床尾).
 * Sides: 左, 右, both (双/两边/左右/都; lifting without a side means both; hardness needs one side).
 * Amounts: Arabic or Chinese numerals ("五", "十五", "二十"); "一点/一些/一下" mean "a bit", not 1.
 * A number after 到/设为/调成… (or after 高度/硬度 with no direction) is a target, else a step.
 */
object VoiceAnalysis {

    const val AGAIN = "抱歉，我没有听清，请再说一遍"
    const val WHICH_SIDE = "硬度要一边一边调，请说左边还是右边"

    /** Default step when no amount is said: lifting runs 0..20, hardness 5..100. */
    private const val LIFT_STEP = 5
    private const val HARD_STEP = 10

    private const val UP = "升抬高上起加增"
    private const val DOWN = "降低下放减落"

    private enum class Side(val label: String) { LEFT("左"), RIGHT("右"), BOTH("双") }

    /** [what] is MyHandler's case, null for a reply that sends nothing. */
    private class Command(val what: Int?, val value: Int, val reply: String)

    @JvmStatic
    fun voiceAnalysis(text: String, handler: Handler): String {
        val command = analyse(text) ?: return AGAIN
        command.what?.let {
            val msg = handler.obtainMessage(it)
            msg.data = Bundle().apply { putInt("value", command.value) }
            handler.sendMessage(msg)
        }
        return command.reply
    }

    /** The command a sentence stands for, or null when it is not understood. */
    private fun analyse(text: String): Command? {
        val t = text.replace(Regex("[\\s，。！？、,.!?；;：:]"), "")
            .replace(Regex("一点儿?|一些|一下|有点"), "")
            .replace(Regex("两(?=[边侧个条只腿肩脚头背])"), "双")
        if (t.isEmpty()) return null
        val side = when {
            '双' in t || '都' in t || ('左' in t && '右' in t) -> Side.BOTH
            '左' in t -> Side.LEFT
            '右' in t -> Side.RIGHT
            else -> null
        }
        return when {
            '窗' in t -> when {
                '开' in t -> Command(37, 0, "好的，正在为你打开窗帘")
                has(t, "关合闭") || "拉上" in t -> Command(36, 0, "好的，正在为你关上窗帘")
                else -> null
            }
            "沙发" in t -> when {
                has(t, "关收合闭") -> Command(39, 0, "好的，正在为你收起沙发")
                has(t, "开展") -> Command(38, 0, "好的，正在为你展开沙发")
                else -> null
            }
            '灯' in t || "亮度" in t -> bulb(t.replace("点亮", "打开"))
            Regex("软|硬|腰|气压").containsMatchIn(t) -> hardness(t, side)
            else -> lifting(t, side)
        }
    }

    private fun bulb(t: String): Command? {
        val all = has(t, "全所都")
        return when {
            all && has(t, "关灭熄") -> Command(47, 0, "好的，正在为你关闭所有灯")
            all && '开' in t -> Command(46, 0, "好的，正在为你打开所有灯")
            '暖' in t -> Command(43, 0, "好的，正在为你把灯调成暖光")
            '暗' in t || ('亮' in t && has(t, "低降减小")) -> Command(43, 0, "好的，正在为你把灯调暗")
            '亮' in t -> Command(42, 0, "好的，正在为你把灯调亮")
            has(t, "彩色饱") -> if (has(t, "白淡低降减少关灭")) Command(45, 0, "好的，正在为你把灯调成白光")
            else Command(44, 0, "好的，正在为你把灯调成彩光")
            has(t, "关灭熄") -> Command(41, 0, "好的，正在为你关灯")
            '开' in t -> Command(40, 0, "好的，正在为你开灯")
            else -> null
        }
    }

    /** Cases 22–33: waist (腰) or shoulder side of the bed (otherwise), one side at a time. */
    private fun hardness(text: String, side: Side?): Command? {
        val named = Regex("软硬度|硬度|软硬|气压").containsMatchIn(text)
        val t = text.replace(Regex("软硬度|硬度|软硬|气压"), "#")
        val waist = '腰' in t
        val n = number(t)
        val dir = when {
            '软' in t -> -1
            '硬' in t -> 1
            else -> direction(t)
        }
        val target = n != null && (isTarget(t) || (named && dir == 0))
        if (!target && dir == 0) return null
        if (side == null || side == Side.BOTH) return Command(null, 0, WHICH_SIDE)
        val left = side == Side.LEFT
        val name = side.label + if (waist) "腰" else "肩"
        if (target) {
            val v = n!!.coerceIn(5, 100)
            val what = if (waist) (if (left) 30 else 31) else (if (left) 32 else 33)
            return Command(what, v, "好的，已将${name}硬度调到$v")
        }
        val v = (n ?: HARD_STEP).coerceIn(1, 100)
        val base = if (waist) (if (left) 22 else 24) else (if (left) 26 else 28)
        return if (dir < 0) Command(base, v, "好的，已将${name}调软$v")
        else Command(base + 1, v, "好的，已将${name}调硬$v")
    }

    /** Presets (0–3, 34, 35) and head/foot lifting (4–21). */
    private fun lifting(text: String, side: Side?): Command? {
        val head = text.indexOfAny("头肩背".toCharArray())
        val foot = text.indexOfAny("腿脚足尾".toCharArray())
        val legs: Boolean? = when {
            head < 0 && foot < 0 -> null
            foot < 0 || (head in 0 until foot) -> false
            else -> true
        }
        when {
            '停' in text -> return Command(3, 0, "好的，已停止，床已放平")
            "电视" in text -> return Command(0, 0, "好的，已调整到看电视的姿势")
            '书' in text || "阅读" in text || "坐起" in text -> return Command(34, 0, "好的，已调整到阅读的姿势")
            "零重力" in text -> return Command(35, 0, "好的，已调整到零重力姿势")
            Regex("释放|减压|放松").containsMatchIn(text) -> return when (legs) {
                false -> Command(1, 0, "好的，正在释放肩部压力")
                true -> Command(2, 0, "好的，正在释放腿部压力")
                null -> Command(35, 0, "好的，已调整到放松的姿势")
            }
            Regex("平躺|躺平|放平|平放").containsMatchIn(text) ->
                return if (legs == null) Command(3, 0, "好的，床已放平") else setHeight(legs, side ?: Side.BOTH, 0)
        }
        if (legs == null) return null
        val s = side ?: Side.BOTH
        val t = text.replace("高度", "#")
        val n = number(t)
        val dir = direction(t)
        if (n != null && (isTarget(t) || dir == 0)) return setHeight(legs, s, n.coerceIn(0, 20))
        if (dir == 0) return null
        val v = (n ?: LIFT_STEP).coerceIn(1, 20)
        val what = when (s) {
            Side.LEFT -> if (legs) 8 else 4
            Side.RIGHT -> if (legs) 9 else 5
            Side.BOTH -> if (legs) 13 else 12
        } + if (dir > 0) 0 else 2 // lowering is two cases on
        val name = s.label + if (legs) "腿" else "肩"
        return Command(what, v, "好的，已将$name${if (dir > 0) "升高" else "降低"}$v")
    }

    private fun setHeight(legs: Boolean, side: Side, v: Int): Command {
        val what = when (side) {
            Side.LEFT -> if (legs) 17 else 16
            Side.RIGHT -> if (legs) 19 else 18
            Side.BOTH -> if (legs) 21 else 20
        }
        return Command(what, v, "好的，已将${side.label}${if (legs) "腿" else "肩"}高度调到$v")
    }

    private fun has(t: String, chars: String) = t.indexOfAny(chars.toCharArray()) >= 0

    private fun isTarget(t: String) = Regex("到|[设调改置整变][为成]").containsMatchIn(t)

    /** +1 for the first word raising, -1 lowering, 0 neither. */
    private fun direction(t: String): Int {
        val up = t.indexOfAny(UP.toCharArray())
        val down = t.indexOfAny(DOWN.toCharArray())
        return when {
            up < 0 && down < 0 -> 0
            down < 0 || (up in 0 until down) -> 1
            else -> -1
        }
    }

    /** The first amount in [t], in Arabic digits or Chinese numerals up to the hundreds. */
    private fun number(t: String): Int? {
        val m = Regex("\\d+|[零〇一二两三四五六七八九十百]+").find(t) ?: return null
        if (m.value[0].isDigit()) return m.value.take(4).toInt()
        var total = 0
        var digit = 0
        for (c in m.value) {
            when (c) {
                '十' -> { total += (if (digit == 0) 1 else digit) * 10; digit = 0 }
                '百' -> { total += (if (digit == 0) 1 else digit) * 100; digit = 0 }
                '两' -> digit = 2
                '〇' -> digit = 0
                else -> digit = "零一二三四五六七八九".indexOf(c)
            }
        }
        return total + digit
    }
}
