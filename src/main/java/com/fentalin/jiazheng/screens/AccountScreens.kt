/*
 * Account screens: login, register, my page, addresses, coupons, settings, policy texts and
 * messages. All state and logic live in AppRepository; its data is Compose state, so the screens
 * recompose as soon as an action changes it.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.Address
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.UserCoupon
import com.fentalin.jiazheng.ui.*

/** Labelled single-line text field; password fields hide their input. */
@Composable
private fun Field(label: String, value: String, password: Boolean = false, onChange: (String) -> Unit) {
    // value and onChange are passed positionally, so the caller owns the text and the field shows
    // only what onChange writes back. Password fields both mask the characters and request the
    // password keyboard type.
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { T(label) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (password) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default)
}

/** One tappable menu line: label on the left, optional value and a chevron on the right. */
@Composable
private fun MenuRow(label: String, value: String = "", onClick: () -> Unit) {
    // The clickable sits before the padding, so the padded area also responds to taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        T(label, Modifier.weight(1f), textMain, 14.sp)
        // The default empty value hides the value text entirely, leaving only the label and the
        // chevron.
        if (value.isNotEmpty()) T(value, color = textSub, fontSize = 12.sp)
        T(" \u203a", color = textSub, fontSize = 18.sp)
    }
}

/** Full-height page: top bar, a scrolling column of content and an optional tab bar. */
@Composable
private fun Page(title: String, onBack: (() -> Unit)?, tab: String? = null, onGoTab: (String) -> Unit = {},
                 action: @Composable () -> Unit = {}, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar(title, onBack, action)
        // weight(1f) makes the scrolling column take all height left after the top bar, which
        // keeps the tab bar pinned to the bottom. Because verticalScroll comes before padding, the
        // 12 dp padding scrolls along with the content.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
        // Passing a null tab hides the tab bar; only the top-level pages (mine, messages) pass a
        // tab key.
        if (tab != null) TabBar(tab, onGoTab)
    }
}

@Composable
fun LoginScreen(repo: AppRepository, onHome: () -> Unit, onRegister: () -> Unit, onSurvey: () -> Unit) {
    // These values live only in remember, so the typed account, the password and the error are
    // lost once the screen leaves composition.
    var acc by remember { mutableStateOf("") }
    var pw by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    Page("ログイン", null) {
        T("Fentalin 家事サービスへようこそ", color = textMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Field("アカウント", acc) { acc = it }
        Field("パスワード", pw, true) { pw = it }
        err?.let { T(it, color = primary, fontSize = 12.sp) }
        // login returns an error message or null. err is assigned first so that a failure shows
        // under the fields, and navigation happens only when the result is null.
        PrimaryButton("ログイン", { err = repo.login(acc, pw); if (err == null) onHome() })
        // lineLogin follows the same error-or-null contract as login.
        GhostButton("LINEでログイン", { err = repo.lineLogin(); if (err == null) onHome() })
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            T("新規登録", Modifier.clickable(onClick = onRegister), primary, 13.sp)
            T("アンケートに回答する", Modifier.clickable(onClick = onSurvey), tagBlue, 13.sp)
        }
        // Guests go straight to the home screen with no repository call, so currentUser() stays
        // null on later screens.
        T("ログインせずに利用する", Modifier.fillMaxWidth().clickable(onClick = onHome), textSub, 12.sp, textAlign = TextAlign.Center)
    }
}

@Composable
fun RegisterScreen(repo: AppRepository, onLogin: () -> Unit, onHome: () -> Unit, onSurvey: () -> Unit) {
    var acc by remember { mutableStateOf("") }
    var pw by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    Page("新規登録", onLogin) {
        T("登録で5,000円クーポンをプレゼント", color = primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Field("アカウント", acc) { acc = it }
        Field("パスワード", pw, true) { pw = it }
        Field("パスワード（確認）", confirm, true) { confirm = it }
        err?.let { T(it, color = primary, fontSize = 12.sp) }
        // The screen does no validation of its own; register receives all three fields, including
        // the confirmation, and returns the error text to show, or null on success.
        PrimaryButton("登録する", { err = repo.register(acc, pw, confirm); if (err == null) onHome() })
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            T("ログインはこちら", Modifier.clickable(onClick = onLogin), primary, 13.sp)
            T("アンケートに回答する", Modifier.clickable(onClick = onSurvey), tagBlue, 13.sp)
        }
    }
}

@Composable
fun MineScreen(repo: AppRepository, onGoTab: (String) -> Unit, onLogin: () -> Unit, onOrders: (String) -> Unit,
               onAddress: () -> Unit, onCoupons: () -> Unit, onSettings: () -> Unit, onFavTechs: (String) -> Unit,
               onLottery: () -> Unit, onLotteryRec: () -> Unit) {
    // A null user means nobody is logged in, and every user field below falls back to guest text.
    val user = repo.currentUser()
    val counts = repo.orderCounts()
    Page("マイページ", null, "mine", onGoTab) {
        CardBox {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar shows the first character of the name, or "ゲ" for a guest. An empty
                // name would give an empty avatar, since take(1) of "" is "".
                Avatar((user?.name ?: "ゲ").take(1), primaryStart, primaryEnd)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    T(user?.name ?: "ゲスト", color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    T(user?.account ?: "ログインして特典を受け取りましょう", color = textSub, fontSize = 11.sp)
                }
                if (user == null) SmallButton("ログイン / 登録", onLogin)
            }
            VerticalDividerSpacer()
            Row(Modifier.fillMaxWidth()) {
                // The click handler dispatches on the label text itself: "クーポン" opens coupons,
                // "お気に入り" opens favourites, and "ポイント" does nothing. Renaming a label therefore
                // changes what a tap on it does.
                listOf("ポイント" to repo.data.points, "クーポン" to repo.couponsAvailable().size, "お気に入り" to repo.favoriteCount()).forEach { (label, n) ->
                    Column(Modifier.weight(1f).clickable { if (label == "クーポン") onCoupons() else if (label == "お気に入り") onFavTechs("fav") },
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        T("$n", color = primary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                        T(label, color = textSub, fontSize = 10.sp)
                    }
                }
            }
        }
        CardBox {
            Row(verticalAlignment = Alignment.CenterVertically) {
                T("注文", Modifier.weight(1f), textMain, 15.sp, FontWeight.Bold)
                // The counts map is read with a default of 0, so a status with no orders, or a key
                // the repository does not fill, shows 0 rather than failing.
                T("すべて（${counts["all"] ?: 0}） \u203a", Modifier.clickable { onOrders("all") }, textSub, 12.sp)
            }
            Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                // Three keys are order status names and "review" is a separate filter. The same
                // key is used both to read counts and as the argument to onOrders, so both must
                // agree with the repository's keys.
                listOf("WAITING" to "訪問待ち", "IN_SERVICE" to "サービス中", "COMPLETED" to "完了", "review" to "評価待ち").forEach { (key, label) ->
                    Column(Modifier.weight(1f).clickable { onOrders(key) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        T("${counts[key] ?: 0}", color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        T(label, color = textSub, fontSize = 11.sp)
                    }
                }
            }
        }
        // The card's content is the prebuilt couponEntryRow, and a tap anywhere on the card opens
        // the coupon screen.
        CardBox(onClick = onCoupons, content = ComposableSingletonsAccountScreens.couponEntryRow)
        CardBox {
            MenuRow("住所管理", onClick = onAddress)
            // The count scans Catalog.techs, so only favourited ids that belong to technicians are
            // counted. Service ids favourited on the detail screens are left out.
            MenuRow("お気に入りのプロ", "${Catalog.techs.count { repo.isFavorite(it.id) }}", { onFavTechs("fav") })
            // The remaining count is read from the repository on every recomposition, so it
            // updates after a draw without any local state.
            MenuRow("幸運大抽選", "残り${repo.lotteryAvailable()}回", onLottery)
            MenuRow("抽選記録", onClick = onLotteryRec)
            MenuRow("設定", onClick = onSettings)
        }
    }
}

@Composable
fun AddressScreen(repo: AppRepository, onBack: () -> Unit) {
    // null: list only; an Address: the form, with an empty id for a new one.
    var editing by remember { mutableStateOf<Address?>(null) }
    Page("住所管理", onBack) {
        // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
        // inside the form.
        val e = editing
        if (e != null) CardBox {
            // remember(e) keys each field on the address being edited. Choosing another address
            // rebuilds all five fields from it; without the key, the form would keep showing the
            // first address's text.
            var name by remember(e) { mutableStateOf(e.name) }
            var phone by remember(e) { mutableStateOf(e.phone) }
            var tag by remember(e) { mutableStateOf(e.tag) }
            var detail by remember(e) { mutableStateOf(e.detail) }
            var def by remember(e) { mutableStateOf(e.isDefault) }
            // An empty id marks a new address: the "住所を追加" button creates one, and editing an
            // existing address keeps its id.
            T(if (e.id.isEmpty()) "住所を追加" else "住所を編集", color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Field("氏名", name) { name = it }
            Field("電話番号", phone) { phone = it }
            Field("ラベル", tag) { tag = it }
            Field("住所", detail) { detail = it }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(def, { def = it }); T("デフォルトに設定", color = textMain, fontSize = 13.sp)
            }
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GhostButton("キャンセル", { editing = null }, Modifier.weight(1f), 40.dp, 14.sp)
                // copy keeps e.id, so saveAddress receives an empty id for a new address and the
                // existing id for an edit. Clearing editing after the save closes the form.
                PrimaryButton("保存", { repo.saveAddress(e.copy(name = name, phone = phone, tag = tag, detail = detail, isDefault = def)); editing = null },
                    Modifier.weight(1f), 40.dp, 14.sp)
            }
        }
        // The saved addresses are listed even while the form is open, and any card's 編集 button
        // switches the form to that address.
        repo.addresses().forEach { a ->
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    T("${a.name}　${a.phone}", Modifier.weight(1f), textMain, 14.sp, FontWeight.Bold)
                    if (a.tag.isNotEmpty()) TagChip(a.tag, 2)
                    if (a.isDefault) { Spacer(Modifier.width(4.dp)); TagChip("デフォルト") }
                }
                T(a.detail, Modifier.padding(top = 4.dp), textSub, 12.sp)
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    // Only non-default addresses offer the default button. Choosing which entry
                    // becomes the single default is left to setDefaultAddress.
                    if (!a.isDefault) SmallButton("デフォルトに設定", { repo.setDefaultAddress(a.id) }, false)
                    SmallButton("編集", { editing = a }, false)
                    // Deletion happens at once, with no confirmation step.
                    SmallButton("削除", { repo.deleteAddress(a.id) }, false)
                }
            }
        }
        // The add button shows only while no form is open. Its six empty strings give a blank form
        // whose empty id marks the save as an insert.
        if (e == null) PrimaryButton("住所を追加", { editing = Address("", "", "", "", "", "") })
    }
}

@Composable
fun CouponsScreen(repo: AppRepository, onBack: () -> Unit, onUse: (UserCoupon) -> Unit) {
    // tab is 0 for available coupons, 1 for used and 2 for expired, matching the label order
    // below.
    var tab by remember { mutableStateOf(0) }
    // else covers tab 2, so any index other than 0 or 1 shows the expired list.
    val list = when (tab) { 0 -> repo.couponsAvailable(); 1 -> repo.couponsUsed(); else -> repo.couponsExpired() }
    Page("クーポン", onBack) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("利用可能", "使用済み", "期限切れ").forEachIndexed { i, label ->
                TapButton({ tab = i }, label, Modifier.weight(1f), if (i == tab) primary else textMain,
                    if (i == tab) primary.copy(alpha = 0.12f) else Color.White)
            }
        }
        // When the selected tab has no coupons, a placeholder card appears above the still-empty
        // loop.
        if (list.isEmpty()) CardBox(content = ComposableSingletonsAccountScreens.noCouponsText)
        list.forEach { c ->
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PriceText(c.amount, 20.sp)
                    Column(Modifier.weight(1f).padding(start = 10.dp)) {
                        // Only the available tab shows titles in the main colour; used and expired
                        // coupons are greyed.
                        T(c.title, color = if (tab == 0) textMain else textWeak, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        // %,d adds grouping separators for the default locale, so a minSpend of
                        // 10000 reads "10,000円以上で利用可". A minSpend of 0 or below shows "利用条件なし".
                        T(if (c.minSpend > 0) "%,d円以上で利用可".format(c.minSpend) else "利用条件なし", color = textSub, fontSize = 11.sp)
                        T("${c.scopeText}　有効期限 ${c.expireDate}", color = textWeak, fontSize = 10.sp)
                    }
                    when (tab) {
                        // Only available coupons can be used; onUse hands the whole coupon to the
                        // caller.
                        0 -> SmallButton("使う", { onUse(c) })
                        1 -> StatusChip("使用済み")
                        else -> StatusChip("期限切れ")
                    }
                }
            }
        }
    }
}

@Composable
fun SettingsScreen(repo: AppRepository, onBack: () -> Unit, onLogout: () -> Unit, onPolicy: (String) -> Unit) {
    Page("設定", onBack) {
        CardBox {
            MenuRow("利用規約") { onPolicy("terms") }
            MenuRow("プライバシーポリシー") { onPolicy("privacy") }
        }
        // The logout button exists only while logged in. The repository is cleared before onLogout
        // navigates away, so the next screen already sees the guest state.
        if (repo.isLoggedIn) GhostButton("ログアウト", { repo.logout(); onLogout() })
    }
}

@Composable
fun PolicyScreen(type: String, onBack: () -> Unit) {
    // Any type other than "privacy", including an unknown one, shows the terms.
    val privacy = type == "privacy"
    Page(if (privacy) "プライバシーポリシー" else "利用規約", onBack) {
        CardBox {
            T(if (privacy) "当社は、ご登録いただいたアカウント情報、住所、注文履歴をサービスの提供・改善のためにのみ利用し、法令に基づく場合を除き、ご本人の同意なく第三者に提供しません。データは端末内に保存され、ログアウト後も削除されません。"
              else "本規約は、Fentalin 家事サービスの利用条件を定めるものです。ご予約・キャンセル・評価は本アプリの案内に従ってください。クーポンは有効期限内に1回限り利用でき、現金との交換はできません。",
                color = textMain, fontSize = 13.sp, lineHeight = 20.sp)
        }
    }
}

@Composable
fun MessagesScreen(repo: AppRepository, onGoTab: (String) -> Unit) {
    // The list is read directly from the repository, so marking messages read recomposes this
    // screen with the new flags.
    val list = repo.messages()
    // The "すべて既読" action in the top bar calls markAllRead without checking whether anything is
    // unread.
    Page("メッセージ", null, "messages", onGoTab, { T("すべて既読", Modifier.clickable { repo.markAllRead() }, primary, 13.sp) }) {
        if (list.isEmpty()) CardBox(content = ComposableSingletonsAccountScreens.noNoticesText)
        list.forEach { m ->
            CardBox(onClick = { repo.markRead(m.id) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null font weight falls back to the default weight, so only unread titles
                    // are bold.
                    T(m.title, Modifier.weight(1f), textMain, 14.sp, if (m.read) null else FontWeight.Bold)
                    if (!m.read) StatusChip("未読", danger = true)
                }
                T(m.body, Modifier.padding(top = 4.dp), textSub, 12.sp)
                // at is a stored timestamp turned into display text by formatDateTime.
                T(formatDateTime(m.at), Modifier.padding(top = 4.dp), textWeak, 10.sp)
            }
        }
    }
}
