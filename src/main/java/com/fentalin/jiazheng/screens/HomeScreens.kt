/*
 * Entry and browsing screens: splash, the home tab, the category tab and search.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.KingItem
import com.fentalin.jiazheng.data.Service
import com.fentalin.jiazheng.data.Tech
import com.fentalin.jiazheng.ui.*
import kotlinx.coroutines.delay

/** Shows the app name briefly, then hands back "home" when signed in, else "login". */
@Composable
fun SplashScreen(repo: AppRepository, onDone: (String) -> Unit) {
    // Keyed on Unit, so the effect starts once when the splash enters composition and
    // recomposition does not restart it. If the screen leaves composition first, the delay is
    // cancelled and onDone never fires.
    LaunchedEffect(Unit) {
        delay(800)
        // The login state is read when the 800 ms delay ends, not when the screen first draws.
        onDone(if (repo.isLoggedIn) "home" else "login")
    }
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(primaryStart, primaryEnd))), Alignment.Center) {
        T("Fentalin 家事サービス", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/** Search bar look-alike that opens the search page. */
@Composable
private fun SearchEntry(onClick: () -> Unit) {
    // The clip comes before the background and clickable, so the white fill and the touch ripple
    // both keep the 18 dp corners. Padding comes last, so it sits inside the tappable area.
    T("🔍 サービスを検索", Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White)
        .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 9.dp), textWeak, 13.sp)
}

@Composable
private fun MoreHeader(title: String, onMore: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        // The weight(1f) box takes all the width the link does not use, which pushes "もっと見る" to
        // the right edge. Bottom alignment lines up the bottoms of the header and the link.
        Box(Modifier.weight(1f)) { SectionHeader(title) }
        T("もっと見る ›", Modifier.clickable(onClick = onMore), textSub, 12.sp)
    }
}

@Composable
fun HomeScreen(
    repo: AppRepository, onGoTab: (String) -> Unit, onSearch: () -> Unit, onSvcDetail: (String) -> Unit,
    onMoreSvc: (String, String) -> Unit, onTechDetail: (String) -> Unit, onMoreTechs: (String) -> Unit,
    onSurvey: () -> Unit, onLottery: () -> Unit, onOpenAi: () -> Unit, onTap: (KingItem) -> Unit,
) {
    val services = Catalog.services
    val techs = Catalog.techs
    // Remembered with the list and the callback as keys, so the row content is rebuilt only when
    // one of them changes, not on every recomposition.
    val serviceContent = remember(services, onSvcDetail) { ServiceItemContent(services, onSvcDetail) }
    // The list gets weight(1f) inside this column, so it fills the height the tab bar leaves and
    // the bar stays pinned at the bottom.
    Column(Modifier.fillMaxSize().background(bgGray)) {
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    T("Fentalin 家事サービス", Modifier.weight(1f), textMain, 18.sp, FontWeight.ExtraBold)
                    // The city is read from repo.data on each composition of this item.
                    T("📍" + repo.data.city, color = textSub, fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
                SearchEntry(onSearch)
            }
            item {
                Row(Modifier.fillMaxWidth()) {
                    // Every king item gets weight(1f), so the row is split evenly: with five
                    // items, each column takes a fifth of the width. A tap hands the whole
                    // KingItem to onTap, and the caller decides where it goes.
                    Catalog.kingItems.forEach { k ->
                        Column(Modifier.weight(1f).clickable { onTap(k) }, horizontalAlignment = Alignment.CenterHorizontally) {
                            EmojiTile(k.emoji, 44.dp, 22.sp, Color(k.bg))
                            T(k.label, Modifier.padding(top = 4.dp), textMain, 11.sp)
                        }
                    }
                }
            }
            item { CardBox(color = Color(0xFFFFE4DC), onClick = onSurvey, content = ComposableSingletonsHomeScreens.promoBanner) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // These two cards open fixed ids instead of catalogue entries. They must stay
                    // in step with the ids in Catalog.services.
                    CardBox(Modifier.weight(1f), onClick = { onSvcDetail("svc_tile") }, content = ComposableSingletonsHomeScreens.tileRepairCard)
                    CardBox(Modifier.weight(1f), onClick = { onSvcDetail("svc_fridge") }, content = ComposableSingletonsHomeScreens.fridgeCleaningCard)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    CardBox(Modifier.weight(1f), onClick = onLottery) {
                        T("🎁 幸運大抽選", color = primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        T("クーポンが当たる", color = textSub, fontSize = 10.sp)
                    }
                    CardBox(Modifier.weight(1f), onClick = onOpenAi) {
                        T("🤖 AI相談", color = tagBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        T("お困りごとを質問", color = textSub, fontSize = 10.sp)
                    }
                }
            }
            // Sends "all" with an empty second argument. The category page's see-all link sends
            // the same shape: a category id with an empty sub-category name.
            item { MoreHeader("おすすめサービス") { onMoreSvc("all", "") } }
            items(services.size, ItemKeyLambda({ (it as Service).id }, services), ItemContentTypeLambda(NullItemKey, services)) { i ->
                serviceContent(this, i)
            }
            item { MoreHeader("人気のプロ") { onMoreTechs("all") } }
            // A tap anywhere on the card opens onTechDetail with that row's tech id.
            items(techs.size, ItemKeyLambda({ (it as Tech).id }, techs), ItemContentTypeLambda(NullItemKey, techs)) { i ->
                CardBox(onClick = { onTechDetail(techs[i].id) }) { TechListCard(techs[i], onTechDetail).invoke(this) }
            }
        }
        // The current tab is "home", so tapping the home tab here does nothing.
        TabBar("home", onGoTab)
    }
}

/** Categories on the left; the chosen one's sub-categories on the right open a service list. */
@Composable
fun CategoryScreen(onGoTab: (String) -> Unit, onOpenSearch: () -> Unit, onProduct: (String, String) -> Unit) {
    // sel is an index into Catalog.categories and starts at 0, so the list must not be empty. With
    // plain remember, the choice falls back to the first category whenever this screen leaves
    // composition.
    var sel by remember { mutableStateOf(0) }
    // Read on every recomposition, so changing sel swaps the right-hand list at once.
    val cat = Catalog.categories[sel]
    Column(Modifier.fillMaxSize().background(bgGray)) {
        Box(Modifier.padding(12.dp)) { SearchEntry(onOpenSearch) }
        Row(Modifier.weight(1f)) {
            // The left rail has a fixed width of 110 dp, and the sub-category list takes the rest
            // of the width.
            Column(Modifier.width(110.dp).fillMaxHeight().background(Color.White)) {
                Catalog.categories.forEachIndexed { i, c ->
                    T(c.emoji + " " + c.name, Modifier.fillMaxWidth().background(if (i == sel) bgGray else Color.White)
                        .clickable { sel = i }.padding(horizontal = 8.dp, vertical = 14.dp),
                        if (i == sel) primary else textMain, 12.sp, if (i == sel) FontWeight.Bold else null)
                }
            }
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Uses the same onProduct callback as the rows, but with an empty sub-category
                // name, so the caller receives the category alone.
                item { T(cat.name + "をすべて見る ›", Modifier.clickable { onProduct(cat.id, "") }, primary, 12.sp) }
                // These items have no key, so rows are tracked by position when the category
                // changes.
                items(cat.subs) { sub ->
                    CardBox(onClick = { onProduct(cat.id, sub.name) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            EmojiTile(sub.emoji, 44.dp, 22.sp, Color(sub.bg))
                            T(sub.name, Modifier.padding(start = 10.dp), textMain, 13.sp, FontWeight.Bold)
                        }
                    }
                }
            }
        }
        TabBar("category", onGoTab)
    }
}

/** Keyword search with the user's history and the hot words; every search is recorded first. */
@Composable
fun SearchScreen(repo: AppRepository, onBack: () -> Unit, onService: (String) -> Unit) {
    // The query lives only in this composition, so it is lost when the search page is left.
    var q by remember { mutableStateOf("") }
    // addSearch receives the text as typed, while onService gets it trimmed. The search button,
    // history rows and hot words all go through go, so every kind of search is recorded the same
    // way.
    val go = { s: String -> repo.addSearch(s); onService(s.trim()) }
    // Read once per composition of the screen.
    val history = repo.searchHistory()
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("検索", onBack)
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(q, { q = it }, Modifier.weight(1f), label = { T("キーワード") }, singleLine = true)
                    Spacer(Modifier.width(8.dp))
                    SmallButton("検索", { go(q) })
                }
            }
            // The header and the delete link appear only when history exists; the rows below emit
            // nothing for an empty list anyway.
            if (history.isNotEmpty()) item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    Box(Modifier.weight(1f)) { SectionHeader("検索履歴") }
                    T("履歴を削除", Modifier.clickable { repo.clearSearch() }, textSub, 12.sp)
                }
            }
            items(history) { h ->
                T("🕘 " + h.query, Modifier.fillMaxWidth().clickable { go(h.query) }.padding(vertical = 4.dp), textMain, 13.sp)
            }
            item { SectionHeader("人気キーワード") }
            items(Catalog.hotWords) { w ->
                Row(Modifier.fillMaxWidth().clickable { go(w.word) }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    T("🔥 " + w.word, Modifier.padding(end = 6.dp), textMain, 13.sp)
                    // The chip is drawn only for hot words with a non-empty tag, and uses
                    // TagChip's default primary colour.
                    if (w.tag.isNotEmpty()) TagChip(w.tag)
                }
            }
        }
    }
}
