/*
 * Holds ready-made composable content for a three-step survey flow: a gift banner, the "1/3" and
 * "2/3" step counters, an offer summary block and a note about follow-up contact. Each piece is a
 * single lambda stored in a val, so every screen that passes one as slot content reuses the same
 * instance. The three lambdas with a ColumnScope receiver can only be invoked from a column-scoped
 * content slot, where their children stack top to bottom. The two counter lambdas take no receiver
 * and fit any composable slot.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.VerticalDividerSpacer
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub

/**
 * The lambdas are created together when the object is first accessed. The object keeps no mutable
 * state, so the order in which screens use them does not matter.
 */
object ComposableSingletonsSurveyScreens {
  /**
   * Banner layout: a 24sp gift emoji, a 10dp gap, then a stacked title and subtitle. Both lines
   * are white, and the subtitle is at 0.92 alpha and 10sp so it reads as secondary to the bold
   * 14sp title.
   */
  internal val giftBanner: @Composable() ColumnScope.() -> Unit =
      {
        Row(
          modifier = Modifier,
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          content = {
            T(
                text = "🎁",
                fontSize = 24.sp
              )
            Spacer(
              modifier = Modifier.width(10.dp)
            )
            Column(
              modifier = Modifier,
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
              content = {
                T(
                    text = "100元分 おうち丸ごと清掃サービス",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                  )

                T(modifier =
                        Modifier.padding(
                          top = 2.dp
                        ),
                    text = "3つのステップ（約1分）で受け取れます",
                    color = Color.White.copy(
                      alpha = 0.92f
                    ),
                    fontSize = 10.sp
                  )
              }
            )
          }
        )
      }

  /**
   * Counter for the first step. It uses the same fixed gray and 12sp size as the second-step
   * counter, so the two look identical apart from the number.
   */
  internal val stepOneCounter: @Composable() () -> Unit =
      {
        T(
            text = "1/3",
            color = Color(0xFF5A6472),
            fontSize = 12.sp
          )
      }

  internal val stepTwoCounter: @Composable() () -> Unit =
      {
        T(
            text = "2/3",
            color = Color(0xFF5A6472),
            fontSize = 12.sp
          )
      }

  /**
   * Offer summary block. Its header is a smaller version of the banner row (20sp emoji and an 8dp
   * gap instead of 24sp and 10dp). Below it come a 6dp spacer and VerticalDividerSpacer, then
   * three InfoRow label/value pairs, which appear in call order.
   */
  internal val offerSummary: @Composable() ColumnScope.() -> Unit =
      {
        Row(
          modifier = Modifier,
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          content = {
            T(
                text = "🎁",
                fontSize = 20.sp
              )
            Spacer(
              modifier = Modifier.width(8.dp)
            )
            T(
                text = "新規ユーザー限定 100元分 おうち丸ごと清掃",
                color = textMain,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.ExtraBold
              )
          }
        )
        Spacer(
          modifier = Modifier.height(6.dp)
        )
        VerticalDividerSpacer()
        InfoRow(
          label = "対象",
          value = "ご自宅のおうち丸ごと清掃"
        )
        InfoRow(
          label = "受取期限",
          value = "2027-01-15 まで"
        )
        InfoRow(
          label = "ご案内",
          value = "1営業日以内にご連絡"
        )
      }

  /**
   * Contact note: a phone emoji beside 11sp text in textSub. The 16sp line height keeps the lines
   * of this long sentence evenly spaced when it wraps.
   */
  internal val contactNote: @Composable() ColumnScope.() -> Unit =
      {
        Row(
          modifier = Modifier,
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          content = {
            T(
                text = "📞",
                fontSize = 18.sp
              )
            Spacer(
              modifier = Modifier.width(8.dp)
            )
            T(
                text = "担当者より1営業日以内にご連絡します。回答内容の変更はサポートまでご連絡ください。",
                color = textSub,
                fontSize = 11.sp,
                lineHeight = 16.sp
              )
          }
        )
      }
}
