/*
 * Walks the browsing paths: king items and home cards, category groups, search with history and
 * hot words, service favourites, the tech list through to chat, and message read state. The
 * assertions pair the visible text with repository queries such as isFavorite and unreadCount.
 */
package com.fentalin.jiazheng

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 2 to 7 and 12: home, categories, search, service lists and detail, techs, messages. */
class BrowseTest : AppTest() {
    @Test fun homeKingItemOpensItsCategoryList() {
        lineHome()
        assertTrue(w.has("[🏠 おうち清掃]"))
        // The repair king item must open a list that holds the faucet service and leaves out bath
        // cleaning.
        w.tap("🔧 修理")
        assertTrue(w.has("水栓交換・水漏れ修理"))
        assertFalse(w.has("浴室クリーニング"))
        // Back on the home tab, the fridge cleaning card must open a service detail page.
        w.back(); w.tap("冷蔵庫の消臭洗浄")
        assertTrue(w.has("サービス詳細"))
    }

    @Test fun categoryPageOpensTheChosenGroup() {
        lineHome()
        // The see-all link text is the chosen category's name followed by "をすべて見る", as built by
        // the category page.
        w.tap("🗂️ カテゴリ"); w.tap("🔧 住まい修理"); w.tap("住まい修理をすべて見る")
        assertTrue(w.has("タイル目地補修") && w.has("水栓交換・水漏れ修理"))
        assertFalse(w.has("エアコンクリーニング"))
    }

    @Test fun searchKeepsHistoryClearsItAndOffersHotWords() {
        lineHome()
        w.tap("🔍 サービスを検索"); w.type("キーワード", "浴室"); w.tap("検索")
        assertTrue(w.has("浴室クリーニング"))
        assertFalse(w.has("水栓交換"))
        w.back()
        // After going back, the search just made must appear as a 🕘 history row.
        assertTrue(w.has("[🕘 浴室]"))
        w.tap("履歴を削除")
        assertFalse(w.has("🕘"))
        // A hot word goes through the same search path as a typed keyword.
        w.tap("🔥 水漏れ")
        assertTrue(w.has("水栓交換・水漏れ修理"))
    }

    @Test fun serviceFavouriteToggles() {
        lineHome()
        w.tap("🔧 修理"); w.tap("水栓交換")
        w.tap("☆ お気に入り")
        assertTrue(w.has("★ お気に入り済み") && w.repo.isFavorite("svc_faucet"))
        w.tap("★ お気に入り済み")
        assertFalse(w.repo.isFavorite("svc_faucet"))
    }

    @Test fun techListDetailFavouriteAndChat() {
        lineHome()
        w.tap("🔧 修理"); w.tap("水栓交換"); w.tap("もっと見る")
        assertTrue(w.has("プロ一覧") && w.has("田中 誠"))
        w.tap("田中 誠"); w.tap("☆ お気に入り")
        // Four backs return from the tech detail page to the home tab, where the tab bar is
        // available.
        w.back(); w.back(); w.back(); w.back()
        w.tap("👤 マイページ"); w.tap("お気に入りのプロ")
        w.tap("田中 誠"); w.tap("チャット")
        assertTrue(w.has("[すべて既読]"))
    }

    @Test fun messagesReadOneThenAll() {
        lineHome()
        w.repo.pushMessage(w.repo.currentUid(), "order", "テスト通知", "本文")
        w.tap("💬 メッセージ")
        // A single pushed message gives 2 unread, so a fresh account already starts with one
        // unread message. Reading one leaves 1, and すべて既読 clears the rest.
        assertEquals(2, w.repo.unreadCount())
        w.tap("テスト通知")
        assertEquals(1, w.repo.unreadCount())
        w.tap("すべて既読")
        assertEquals(0, w.repo.unreadCount())
        assertFalse(w.has("未読"))
    }
}
