/*
 * Catalog screens: the service card, the service list, service detail, technician list and
 * technician detail.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.Service
import com.fentalin.jiazheng.data.Tech
import com.fentalin.jiazheng.ui.*

/** One clickable service card: emoji tile, title, tags, rating and price. */
@Composable
fun ServiceCardRow(service: Service, onClick: () -> Unit) {
    CardBox(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tile background uses the service's gFrom colour at 30% opacity.
            EmojiTile(service.emoji, 64.dp, 28.sp, Color(service.gFrom).copy(alpha = 0.3f))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                T(service.title, color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Row(Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    service.tags.forEach { TagChip(it.text, it.kind) }
                }
                // rating is a Double joined as text, so a rating of 4.9 with sold text "月間販売
                // 2,300+" reads "⭐4.9 · 月間販売 2,300+".
                T("⭐" + service.rating + " · " + service.soldText, Modifier.padding(top = 3.dp), textSub, 10.sp)
                Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
                    PriceText(service.price, 15.sp)
                    // The original price appears only when it is above zero, formatted with %,d.
                    // For example, 15800 shows as "15,800円" next to the current price.
                    if (service.originalPrice > 0) T("%,d円".format(service.originalPrice), Modifier.padding(start = 6.dp), textWeak, 10.sp)
                }
            }
        }
    }
}

/** Grey page with a top bar over one spaced lazy list, and an optional bottom bar. */
@Composable
private fun ListPage(title: String, onBack: () -> Unit, action: @Composable () -> Unit = {},
                     bottom: @Composable () -> Unit = {}, content: LazyListScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar(title, onBack, action)
        // weight(1f) gives the list all height between the top bar and the bottom slot, so the
        // bottom buttons stay visible while the list scrolls.
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
        // The bottom slot defaults to nothing, so pages without buttons lose no space.
        bottom()
    }
}

@Composable
private fun FavAction(repo: AppRepository, id: String) {
    // The label is read from isFavorite on each recomposition, so toggling flips the star as soon
    // as the repository's state changes. The same action serves both service ids and technician
    // ids.
    T(if (repo.isFavorite(id)) "★ お気に入り済み" else "☆ お気に入り", Modifier.clickable { repo.toggleFavorite(id) }, primary, 13.sp)
}

@Composable
private fun ReviewCard(stars: Int, author: String, time: String, text: String) {
    CardBox {
        // Empty author or time parts are filtered out so no stray " · " appears; catalog reviews
        // with an empty time read like "★★★★★  山**". String.repeat throws for a negative count, so
        // stars must be zero or more.
        T("★".repeat(stars) + "  " + listOf(author, time).filter { it.isNotEmpty() }.joinToString(" · "), color = textSub, fontSize = 11.sp)
        T(text, Modifier.padding(top = 4.dp), textMain, 13.sp)
    }
}

/** Services of category kind ("all" = every category) whose title or description holds q. */
@Composable
fun ServiceListScreen(repo: AppRepository, kind: String, q: String, onBack: () -> Unit, onService: (String) -> Unit) {
    // Matching is case-sensitive. The query is trimmed for matching, but a blank query matches
    // every service in the kind, and kind "all" disables the category check.
    val list = Catalog.services.filter {
        (kind == "all" || it.categoryId == kind) && (q.isBlank() || it.title.contains(q.trim()) || it.desc.contains(q.trim()))
    }
    // The title is the raw query when one is given; otherwise it is the category name. An unknown
    // kind or "all" falls back to "すべてのサービス".
    val title = q.ifBlank { Catalog.categories.firstOrNull { it.id == kind }?.name ?: "すべてのサービス" }
    ListPage(title, onBack) {
        // An empty result adds one placeholder item, and the items call below then adds zero rows.
        if (list.isEmpty()) item(content = ComposableSingletonsCatalogScreens.emptyResultItem)
        val row = ServiceListItem(list) { onService(it.id) }
        // Rows are keyed by service id through ItemKeyLambda. LazyColumn rejects duplicate keys,
        // so service ids must stay unique.
        items(list.size, ItemKeyLambda({ (it as Service).id }, list), ItemContentTypeLambda(NullItemKey, list)) { i -> row.invoke(this, i) }
    }
}

@Composable
fun ServiceDetailScreen(
    repo: AppRepository, id: String, onBack: () -> Unit, onTech: (String) -> Unit,
    onMoreTech: (String) -> Unit, onReserve: (String, String) -> Unit,
) {
    val s = Catalog.service(id)
    // An unknown id shows a not-found card, and the return stops composition before the rest of
    // the screen reads s.
    if (s == null) { ListPage("サービス詳細", onBack) { item { CardBox(content = serviceNotFoundContent) } }; return }
    // Filtering Catalog.techs keeps catalogue order, and techIds that match no technician are
    // silently skipped.
    val techs = Catalog.techs.filter { it.id in s.techIds }
    ListPage("サービス詳細", onBack, { FavAction(repo, s.id) },
        { Box(Modifier.background(Color.White).padding(12.dp)) { PrimaryButton("予約する", { onReserve(s.id, "") }) } }) {
        item {
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    EmojiTile(s.emoji, 72.dp, 34.sp, Color(s.gFrom).copy(alpha = 0.3f))
                    Column(Modifier.padding(start = 12.dp)) {
                        T(s.title, color = textMain, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                        T("⭐" + s.rating + " · " + s.soldText + " · 満足度 " + s.satisfaction, Modifier.padding(top = 3.dp), textSub, 11.sp)
                        Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
                            PriceText(s.price, 20.sp)
                            if (s.originalPrice > 0) T("%,d円".format(s.originalPrice), Modifier.padding(start = 6.dp), textWeak, 11.sp)
                        }
                    }
                }
                T(s.desc, Modifier.padding(top = 8.dp), textMain, 13.sp)
                if (s.steps.isNotEmpty()) T("流れ：" + s.steps.joinToString(" → "), Modifier.padding(top = 6.dp), textSub, 11.sp)
            }
        }
        item { CardBox(content = ComposableSingletonsCatalogScreens.serviceBadgesRow) }
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                Box(Modifier.weight(1f)) { SectionHeader("対応できるプロ") }
                T("もっと見る ›", Modifier.clickable { onMoreTech(s.id) }, textSub, 12.sp)
            }
        }
        items(techs, key = { it.id }) { t ->
            CardBox(onClick = { onTech(t.id) }) { TechListCard(t) { tid -> onReserve(s.id, tid) }.invoke(this) }
        }
        // The shown total adds the service's fixed reviewCount to the number of reviews stored in
        // the repository for this service.
        item { SectionHeader("口コミ", (s.reviewCount + repo.reviewsForService(s.id).size).toString() + "件") }
        items(repo.reviewsForService(s.id), key = { it.id }) { r ->
            ReviewCard(r.rating, if (r.anonymous) "匿名ユーザー" else "ユーザー", formatDateTime(r.createdAt), r.text)
        }
        // The service's built-in review always comes last and always shows 5 stars. Its empty time
        // part is dropped by ReviewCard.
        item { ReviewCard(5, s.reviewAuthor, "", s.reviewText) }
    }
}

/** key: "fav" = the user's favourite techs, a service id = that service's techs, a category id, or all. */
@Composable
fun TechListScreen(repo: AppRepository, key: String, onBack: () -> Unit, onTech: (String) -> Unit) {
    // The key is tried as a service id first. "fav", "all", an empty key and category ids match no
    // service, so they reach the branches below.
    val svc = Catalog.service(key)
    val list: List<Tech> = when {
        key == "fav" -> Catalog.techs.filter { repo.isFavorite(it.id) }
        svc != null -> Catalog.techs.filter { it.id in svc.techIds }
        else -> Catalog.techs.filter { key == "all" || key.isEmpty() || it.category == key }
    }
    ListPage(if (key == "fav") "お気に入りのプロ" else "プロ一覧", onBack) {
        if (list.isEmpty()) item { CardBox { T("該当するプロがいません", color = textSub, fontSize = 13.sp) } }
        // Rows are keyed by technician id. The card's own action receives onTech, so it opens the
        // technician detail just as tapping the card does.
        items(list.size, ItemKeyLambda({ (it as Tech).id }, list), ItemContentTypeLambda(NullItemKey, list)) { i ->
            CardBox(onClick = { onTech(list[i].id) }) { TechListCard(list[i], onTech).invoke(this) }
        }
    }
}

@Composable
fun TechDetailScreen(repo: AppRepository, id: String, onBack: () -> Unit, onReserve: (String, String) -> Unit, onChat: () -> Unit) {
    val t = Catalog.tech(id)
    // An unknown technician id shows a not-found card and returns before anything reads t.
    if (t == null) { ListPage("プロ詳細", onBack) { item { CardBox { T("プロが見つかりません", color = textSub, fontSize = 13.sp) } } }; return }
    ListPage("プロ詳細", onBack, { FavAction(repo, t.id) }, {
        Row(Modifier.background(Color.White).padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GhostButton("チャット", onChat, Modifier.weight(1f))
            // The bottom reserve button uses the technician's default service id together with the
            // technician's own id.
            PrimaryButton("予約する", { onReserve(t.defaultServiceId, t.id) }, Modifier.weight(1f))
        }
    }) {
        item {
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(t.initial, Color(t.cFrom), Color(t.cTo), 64.dp, 24.sp)
                    Column(Modifier.padding(start = 12.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                            T(t.name, color = textMain, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                            t.tags.forEach { TagChip(it.text, it.kind) }
                        }
                        T(t.role, Modifier.padding(top = 2.dp), textSub, 12.sp)
                        // orders, years and distance are appended as plain numbers, without the
                        // %,d grouping that prices get.
                        T("⭐" + t.rating + " · " + t.orders + "件 · 経験" + t.years + "年 · " + t.distance + "km", Modifier.padding(top = 2.dp), textSub, 11.sp)
                    }
                }
                T(t.bio, Modifier.padding(top = 8.dp), textMain, 13.sp)
                T("得意：" + t.skills.joinToString(" / "), Modifier.padding(top = 4.dp), textSub, 11.sp)
            }
        }
        item { SectionHeader("提供サービス") }
        // Rows here have no key, so each item is identified by its position in the technician's
        // service list.
        items(t.services) { ts ->
            CardBox {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        T(ts.name, color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        T(ts.desc + " · " + ts.minutes + "分", color = textSub, fontSize = 11.sp)
                        PriceText(ts.price, 15.sp)
                    }
                    // Each offered service reserves with its own service id and this technician's
                    // id.
                    SmallButton("予約", { onReserve(ts.serviceId, t.id) })
                }
            }
        }
        item { SectionHeader("口コミ") }
        // Stored reviews are looked up by the technician's display name, not by id.
        items(repo.reviewsForTech(t.name), key = { it.id }) { r ->
            ReviewCard(r.rating, if (r.anonymous) "匿名ユーザー" else "ユーザー", formatDateTime(r.createdAt), r.text)
        }
        // The technician's built-in review is shown last, with its own star count and date text.
        item { ReviewCard(t.review.stars, t.review.author, t.review.time, t.review.text) }
    }
}
