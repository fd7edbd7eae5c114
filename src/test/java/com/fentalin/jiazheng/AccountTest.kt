/*
 * Drives sign-up, login and logout, repeated lineLogin, the mine-page counters, address management
 * and the settings pages by tapping and typing against on-screen labels. Each test then checks
 * both the visible text and the repository state. Most tests begin with lineHome() and go on from
 * the home tab.
 */
package com.fentalin.jiazheng

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1, 13, 14 and 19: start and sign-in, the mine page, addresses, settings. */
class AccountTest : AppTest() {
    @Test fun splashThenRegisterAndLogBackIn() {
        // The 2000 ms wait outlasts the splash's 800 ms delay, so a signed-out start is expected
        // to reach the welcome page.
        w.step("wait 2000")
        assertTrue(w.has("Fentalin 家事サービスへようこそ"))
        w.tap("新規登録")
        // The confirmation differs from the password in its last character, which triggers the
        // mismatch check before the corrected retry.
        w.type("アカウント", "hanako01"); w.type("パスワード", "secret123"); w.type("確認", "secret124")
        w.tap("登録する")
        assertTrue(w.has("パスワード（確認）が一致しません"))
        w.type("確認", "secret123"); w.tap("登録する")
        assertTrue(w.has("🔍 サービスを検索"))
        assertEquals("hanako01", w.repo.currentUser()?.account)
        w.tap("👤 マイページ"); w.tap("設定"); w.tap("ログアウト")
        // The account is typed in upper case. The wrong password must show the error, and then the
        // right password must reach home with that same upper-case account, so account matching is
        // expected to ignore case.
        w.type("アカウント", "HANAKO01"); w.type("パスワード", "wrong1")
        w.tap("ログイン")
        assertTrue(w.has("アカウントまたはパスワードが正しくありません"))
        w.type("パスワード", "secret123"); w.tap("ログイン")
        assertTrue(w.has("🔍 サービスを検索"))
    }

    @Test fun lineLoginOpensHomeWithTheSameAccountEachTime() {
        lineHome()
        assertTrue(w.has("🔍 サービスを検索"))
        val id = w.repo.currentUser()!!.id
        // Logging out and calling lineLogin again must return the same user id without adding a
        // second user record.
        w.repo.logout(); w.repo.lineLogin()
        assertEquals(id, w.repo.currentUser()!!.id)
        assertEquals(1, w.repo.data.users.size)
    }

    @Test fun minePageShowsCounts() {
        lineHome()
        val techId = com.fentalin.jiazheng.data.Catalog.techs.first().id
        // One tech and one service are favourited, so the mine page should count 2 favourites but
        // only 1 favourite pro.
        w.repo.toggleFavorite(techId); w.repo.toggleFavorite("svc_bath")
        w.tap("👤 マイページ")
        assertTrue(w.has("[1 クーポン]"))
        assertTrue(w.has("[2 お気に入り]"))
        assertTrue(w.has("[お気に入りのプロ 1  ›]"))
        assertTrue(w.has("[幸運大抽選 残り1回  ›]"))
        w.tap("お気に入りのプロ")
        assertTrue(w.has(com.fentalin.jiazheng.data.Catalog.techs.first().name))
    }

    @Test fun addressesAddEditDefaultDelete() {
        lineHome()
        w.tap("👤 マイページ"); w.tap("住所管理"); w.tap("住所を追加")
        w.type("氏名", "佐藤花子"); w.type("電話番号", "08011112222"); w.type("ラベル", "実家"); w.type("住所", "大阪府大阪市北区1-1")
        w.tap("保存")
        w.tap("デフォルトに設定")
        // Setting the new address as default must make it the repository's default.
        assertEquals("佐藤花子", w.repo.defaultAddress()?.name)
        w.tap("削除")
        // After one delete, the address list must hold exactly the new address.
        assertEquals(listOf("佐藤花子"), w.repo.addresses().map { it.name })
        w.tap("編集"); w.type("住所", "大阪府堺市2-2"); w.tap("保存")
        assertTrue(w.has("大阪府堺市2-2"))
        // Editing only the detail must keep the address as the default, with the new text.
        assertEquals("大阪府堺市2-2", w.repo.defaultAddress()?.detail)
    }

    @Test fun settingsShowPoliciesAndLogOut() {
        lineHome()
        w.tap("👤 マイページ"); w.tap("設定"); w.tap("利用規約")
        assertTrue(w.has("本規約は"))
        w.back(); w.tap("プライバシーポリシー")
        assertTrue(w.has("第三者に提供しません"))
        w.back(); w.tap("ログアウト")
        // Logout must return to the welcome page and clear isLoggedIn.
        assertTrue(w.has("Fentalin 家事サービスへようこそ"))
        assertFalse(w.repo.isLoggedIn)
    }
}
