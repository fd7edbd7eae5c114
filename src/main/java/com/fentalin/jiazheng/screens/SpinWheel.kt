/*
 * Animates a wheel forward to the 30° slot for a given prize number, then pauses, stops the spin
 * and reports the win.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import com.fentalin.jiazheng.data.LotteryWin
import java.util.Random
import kotlinx.coroutines.delay

/** 抽奖轮盘：转到中奖奖次对应的扇区（每格 30°），停顿后结束旋转并公布中奖结果。 */
suspend fun spinWheel(
    w: LotteryWin,
    wheelAnim: Animatable<Float, AnimationVector1D>,
    onStopSpin: () -> Unit, onSetWin: (LotteryWin) -> Unit,
) {
    val targetNo = w.prizeNo
    // Prize 1 maps to 0°; prize 3 gives -60, which adding 360 before the second modulo turns into
    // 300.
    val slotIdx = ((-(targetNo - 1) * 30) % 360 + 360) % 360
    val cur = ((wheelAnim.value % 360f) + 360f) % 360f
    val tgt = ((slotIdx - cur) + 360f) % 360f
    // Adds five or six full turns to the forward offset, so the wheel always moves ahead before
    // landing.
    val target = wheelAnim.value + (5 + Random().nextInt(2)) * 360f + tgt
    wheelAnim.animateTo(target, tween(8500, easing = CubicBezierEasing(0.12f, 0.20f, 0.06f, 1f)))
    // Holds on the landed slot for 700 ms before the callbacks run.
    delay(700)
    onStopSpin()
    onSetWin(w)
}
