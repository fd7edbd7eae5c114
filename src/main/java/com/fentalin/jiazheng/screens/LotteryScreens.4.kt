package com.fentalin.jiazheng.screens

import androidx.compose.runtime.MutableState
import com.fentalin.jiazheng.data.LotteryWin

// Reads the current lottery win from its state holder.
private fun readLotteryWin(state: MutableState<LotteryWin>): LotteryWin = state.value
