/*
 * Fixed pieces of order-screen content, each a column-scoped composable lambda that a screen can
 * drop into a column. The lambdas take no parameters and read no state, so their text and colours
 * never change. Two are empty or not-found messages that share one layout, and two are notices.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.Order
import com.fentalin.jiazheng.data.OrderStatus
import com.fentalin.jiazheng.ui.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The layout matches the other empty states: a 13sp textSub line, then an 11sp gray hint padded
 * 4dp below it.
 */
internal val serviceNotFoundContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("サービスが見つかりません", color = textSub, fontSize = 13.sp); T("前の画面に戻って、もう一度お試しください。", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }
/**
 * A small 11sp textSub label, followed by green 12sp guarantee text padded 3dp below it.
 */
internal val guaranteeContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("保証", color = textSub, fontSize = 11.sp); T("✔ 遅刻補償 · 過剰請求返金", color = tagGreen, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp)) }
/**
 * A Row keeps the phone icon beside the message, with an 8dp gap between them, centred vertically;
 * the 16sp lineHeight spaces the message if it wraps.
 */
internal val callNoticeContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { Row(verticalAlignment = Alignment.CenterVertically) { T("📞", fontSize = 18.sp); Spacer(Modifier.width(8.dp)); T("プロから訪問30分前にご連絡します。電話に出られるようお願いします。", color = Color(0xFF9A4438), fontSize = 11.sp, lineHeight = 16.sp) } }
/**
 * Shown when the order list is empty; its sizes and padding match serviceNotFoundContent.
 */
internal val emptyOrdersContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("ご注文はまだありません", color = textSub, fontSize = 13.sp); T("ホームからサービスを探して予約しましょう", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }

/** Tab keys of repo.orderCounts() with their labels, and the orders each one lists. */
private val orderTabs = listOf("all" to "すべて", "WAITING" to "訪問待ち", "IN_SERVICE" to "サービス中",
    "COMPLETED" to "完了", "review" to "評価待ち", "cancelled" to "キャンセル済")

private fun inTab(o: Order, tab: String) = when (tab) {
    "WAITING" -> o.status == OrderStatus.WAITING || o.status == OrderStatus.ACCEPTED
    "IN_SERVICE", "COMPLETED" -> o.status == tab
    "review" -> o.status == OrderStatus.COMPLETED && !o.reviewed
    "cancelled" -> o.status == OrderStatus.CANCELLED
    else -> true
}

private fun cancellable(o: Order) = o.status == OrderStatus.WAITING || o.status == OrderStatus.ACCEPTED

private val timeSlots = listOf("09:00-11:00", "11:00-13:00", "13:00-15:00", "15:00-17:00", "17:00-19:00", "19:00-21:00")

/** Rows of equal-width chips, `cols` per row; selected ones are drawn in the primary colour. */
@Composable
private fun ChipRows(opts: List<String>, cols: Int, on: (String) -> Boolean, onPick: (String) -> Unit) {
    opts.chunked(cols).forEach { row ->
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            row.forEach { o ->
                val s = on(o)
                TapButton({ onPick(o) }, o, Modifier.weight(1f), if (s) primary else textMain, if (s) primary.copy(alpha = 0.12f) else bgGray, 12.sp)
            }
            repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

@Composable
fun OrderListScreen(repo: AppRepository, status: String, onGoTab: (String) -> Unit, onOrder: (String) -> Unit,
                    onReserve: (String) -> Unit, onReview: (String) -> Unit, onOpenAi: () -> Unit) {
    var tab by rememberSaveable { mutableStateOf(status.ifEmpty { "all" }) }
    val counts = repo.orderCounts()
    val list = repo.orders().filter { inTab(it, tab) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("注文") { T("進捗を更新", Modifier.clickable { repo.refreshOrders() }, primary, 13.sp) }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(vertical = 6.dp)) {
            orderTabs.forEach { (key, label) ->
                Column(Modifier.weight(1f).clickable { tab = key }, horizontalAlignment = Alignment.CenterHorizontally) {
                    T(label, color = if (key == tab) primary else textMain, fontSize = 11.sp, fontWeight = if (key == tab) FontWeight.Bold else null, maxLines = 1)
                    T("${counts[key] ?: 0}", color = if (key == tab) primary else textWeak, fontSize = 10.sp)
                }
            }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (list.isEmpty()) CardBox(content = emptyOrdersContent)
            list.forEach { o ->
                CardBox(onClick = { onOrder(o.id) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        T("No.${o.id}", Modifier.weight(1f), textWeak, 11.sp)
                        StatusChip(OrderStatus.label(o.status), danger = cancellable(o), success = o.status == OrderStatus.COMPLETED)
                    }
                    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        EmojiTile(o.emoji, 48.dp, 22.sp)
                        Column(Modifier.weight(1f).padding(start = 10.dp)) {
                            T(o.serviceTitle, color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            T("${o.dateLabel} ${o.slot} · ${o.techName}", color = textSub, fontSize = 11.sp, modifier = Modifier.padding(top = 3.dp))
                        }
                        PriceText(o.total, 14.sp)
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                        if (cancellable(o)) SmallButton("キャンセル", { repo.cancelOrder(o.id) }, false)
                        if (o.status == OrderStatus.COMPLETED && !o.reviewed) SmallButton("評価する", { onReview(o.id) })
                        if (o.status == OrderStatus.COMPLETED || o.status == OrderStatus.CANCELLED) SmallButton("もう一度予約", { onReserve(o.serviceId) }, false)
                    }
                }
            }
            CardBox(onClick = onOpenAi) { T("🤖 AIアシスタントに相談する", color = tagBlue, fontSize = 13.sp) }
        }
        TabBar("orders", onGoTab)
    }
}

@Composable
fun OrderConfirmScreen(repo: AppRepository, sid: String, tid: String, onBack: () -> Unit, onAddress: () -> Unit, onDone: (String) -> Unit) {
    val service = Catalog.service(sid)
    val tech = Catalog.tech(tid)
    val address = repo.defaultAddress()
    val dates = remember {
        val fmt = SimpleDateFormat("M/d(E)", Locale.JAPAN)
        val cal = Calendar.getInstance()
        List(4) { if (it > 0) cal.add(Calendar.DAY_OF_MONTH, 1); fmt.format(cal.time) }
    }
    var date by rememberSaveable { mutableStateOf(dates[1]) }
    var slot by rememberSaveable { mutableStateOf(timeSlots[0]) }
    var note by rememberSaveable { mutableStateOf("") }
    val subtotal = service?.price ?: 0
    val coupons = repo.availableCouponsFor(subtotal, service?.categoryId)
    var couponId by remember { mutableStateOf(coupons.firstOrNull { it.id == repo.pendingCouponId }?.id) }
    val coupon = coupons.firstOrNull { it.id == couponId }
    val discount = coupon?.let { minOf(it.amount, subtotal) } ?: 0
    var notice by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("予約内容の確認", onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (service == null) { CardBox(content = serviceNotFoundContent); return@Column }
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    EmojiTile(service.emoji)
                    Column(Modifier.weight(1f).padding(start = 10.dp)) {
                        T(service.title, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        T("担当：" + (tech?.name ?: "おまかせ"), color = textSub, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                    PriceText(service.price)
                }
            }
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { SectionHeader("訪問先") }
                    T(if (address == null) "住所を追加" else "変更", Modifier.clickable(onClick = onAddress), primary, 13.sp)
                }
                if (address == null) T("住所が登録されていません。住所を追加してください。", color = primary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
                else {
                    T("${address.name}  ${address.phone}", color = textMain, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                    T(address.detail, color = textSub, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }
            CardBox {
                SectionHeader("訪問日")
                ChipRows(dates, 4, { it == date }) { date = it }
                SectionHeader("時間帯")
                ChipRows(timeSlots, 3, { it == slot }) { slot = it }
            }
            OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { T("備考") })
            CardBox {
                SectionHeader("クーポン", "${coupons.size}枚利用可能")
                ChipRows(listOf("使わない") + coupons.map { "${it.title}（-${it.amount}円）" }, 1,
                    { l -> l == (coupon?.let { "${it.title}（-${it.amount}円）" } ?: "使わない") }) { l ->
                    couponId = coupons.firstOrNull { "${it.title}（-${it.amount}円）" == l }?.id
                }
            }
            CardBox {
                InfoRow("小計", "%,d円".format(subtotal))
                InfoRow("割引", "-%,d円".format(discount))
                VerticalDividerSpacer()
                InfoRow("合計", "%,d円".format(subtotal - discount))
            }
            CardBox(content = guaranteeContent)
        }
        if (service != null) Row(Modifier.fillMaxWidth().background(Color.White).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            T("合計 ", color = textSub, fontSize = 12.sp)
            PriceText(subtotal - discount, 18.sp)
            PrimaryButton("予約を確定", {
                if (address == null) notice = "訪問先の住所を追加してください。"
                else {
                    val order = repo.createOrder(service, tech, address, date, slot, note, coupon)
                    repo.pendingCouponId = null
                    onDone(order.id)
                }
            }, Modifier.weight(1f).padding(start = 12.dp))
        }
    }
    notice?.let { NoticeDialog(it) { notice = null } }
}

@Composable
fun ReserveDoneScreen(repo: AppRepository, order: String, onDetail: () -> Unit, onHome: () -> Unit) {
    val o = repo.order(order)
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("予約完了")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            T("🎉 ご予約が完了しました", Modifier.fillMaxWidth(), textMain, 18.sp, FontWeight.ExtraBold, TextAlign.Center)
            if (o != null) CardBox {
                InfoRow("注文番号", o.id)
                InfoRow("サービス", o.serviceTitle)
                InfoRow("担当", o.techName)
                InfoRow("訪問日時", "${o.dateLabel} ${o.slot}")
                InfoRow("お支払い", "%,d円".format(o.total))
            }
            CardBox(color = Color(0xFFFFF4F0), content = callNoticeContent)
            PrimaryButton("注文詳細を見る", onDetail)
            GhostButton("ホームへ戻る", onHome)
        }
    }
}

@Composable
fun OrderDetailScreen(repo: AppRepository, order: String, onBack: () -> Unit, onReview: (String) -> Unit, onReserve: (String) -> Unit) {
    val o = repo.order(order)
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("注文詳細", onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (o == null) { T("注文が見つかりません", color = textSub, fontSize = 13.sp); return@Column }
            CardBox {
                T(OrderStatus.label(o.status), color = primary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                o.logs.forEach { l -> InfoRow(OrderStatus.label(l.status), formatDateTime(l.at)) }
            }
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    EmojiTile(o.emoji, 48.dp, 22.sp)
                    T(o.serviceTitle, Modifier.weight(1f).padding(start = 10.dp), textMain, 15.sp, FontWeight.Bold)
                }
                VerticalDividerSpacer()
                InfoRow("注文番号", o.id)
                InfoRow("担当", o.techName)
                InfoRow("訪問日時", "${o.dateLabel} ${o.slot}")
                InfoRow("訪問先", "${o.addressName} ${o.addressPhone}\n${o.addressDetail}")
                if (o.note.isNotEmpty()) InfoRow("備考", o.note)
                InfoRow("注文日時", formatDateTime(o.createdAt))
                VerticalDividerSpacer()
                InfoRow("小計", "%,d円".format(o.subtotal))
                InfoRow("割引", "-%,d円".format(o.discount))
                InfoRow("合計", "%,d円".format(o.total))
            }
            if (cancellable(o)) GhostButton("予約をキャンセル", { repo.cancelOrder(o.id) })
            if (o.status == OrderStatus.COMPLETED && !o.reviewed) PrimaryButton("評価する", { onReview(o.id) })
            GhostButton("もう一度予約", { onReserve(o.serviceId) })
        }
    }
}

@Composable
fun ReviewScreen(repo: AppRepository, order: String, onBack: () -> Unit, onSubmitted: () -> Unit) {
    val o = repo.order(order)
    var rating by rememberSaveable { mutableStateOf(5) }
    var tags by remember { mutableStateOf(listOf<String>()) }
    var text by rememberSaveable { mutableStateOf("") }
    var anonymous by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("評価", onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (o != null) CardBox { T(o.serviceTitle, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold); T("担当：${o.techName}", color = textSub, fontSize = 12.sp) }
            CardBox {
                SectionHeader("満足度", "$rating / 5")
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (1..5).forEach { i -> T(if (i <= rating) "★" else "☆", Modifier.clickable { rating = i }, primary, 30.sp) }
                }
                ChipRows(listOf("時間通り", "丁寧", "仕上がりが綺麗", "感じが良い", "また頼みたい", "コスパが良い"), 3, { it in tags }) { t ->
                    tags = if (t in tags) tags - t else tags + t
                }
            }
            OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { T("評価コメント") }, minLines = 3)
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    T("匿名で投稿", Modifier.weight(1f), textMain, 13.sp)
                    Switch(anonymous, { anonymous = it })
                }
            }
            PrimaryButton("評価を投稿", {
                repo.submitReview(order, rating, tags, text, anonymous, emptyList())
                onSubmitted()
            })
        }
    }
}
