/*
 * Keeps the app's entire state as one immutable AppData snapshot in Compose state and saves it as
 * JSON in app-private storage. Every mutation goes through update, which swaps in a transformed
 * copy and immediately rewrites the whole file. Each record carries an ownerId. Queries filter by
 * currentUid, which is the session user id or "guest", and signing in hands guest-owned records to
 * the account. Several operations chain more than one update call, such as register, createOrder,
 * deleteAddress and drawLottery, so they write the file once per step. The single shared instance
 * comes from get in the companion.
 */
package com.fentalin.jiazheng.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

/**
 * Constructed only through the companion's get, which passes the application context.
 */
class AppRepository private constructor(private val ctx: Context) {

    /**
     * A getter, so the File is rebuilt from filesDir on each access rather than cached.
     */
    private val file: File get() = File(ctx.filesDir, "fentalin_data.json")

    /**
     * Loaded synchronously when the repository is constructed. The private setter means only
     * update can replace the snapshot. Because it is Compose state, composables that read it
     * recompose after each change.
     */
    var data by mutableStateOf(load())
        private set

    /**
     * Held in memory only: toJson never writes it, so it does not survive a restart. logout clears
     * it.
     */
    val surveyDraft: SnapshotStateMap<String, String> = mutableStateMapOf()

    /**
     * In-memory only and not persisted. Unlike data, it has a public setter, so any caller can
     * change it directly.
     */
    var pendingCouponId by mutableStateOf<String?>(null)

    /**
     * Builds the id as prefix, underscore, then the first 8 hex digits of a random UUID with
     * dashes removed, for example "u_3f2a9c1b". No check is made against existing ids.
     */
    private fun newId(prefix: String): String =
        prefix + "_" + UUID.randomUUID().toString().replace("-", "").take(8)

    // --- 会话 ---
    fun currentUser(): User? = data.sessionUserId?.let { id -> data.users.firstOrNull { it.id == id } }
    /**
     * "guest" is the owner recorded on anything created while signed out, and it is the value
     * migrateGuest looks for when reassigning records.
     */
    fun currentUid(): String = data.sessionUserId ?: "guest"
    /**
     * Checks only that a session id is set, not that a matching user record exists. currentUser
     * can still return null.
     */
    val isLoggedIn: Boolean get() = data.sessionUserId != null

    /**
     * Every write path funnels through here. The transform receives the current snapshot and
     * returns the next one, and the whole file is rewritten on each call.
     */
    private fun update(transform: (AppData) -> AppData) {
        data = transform(data)
        persist()
    }

    /**
     * Serializes the full snapshot and overwrites the file. Write errors are swallowed, so the
     * in-memory state stays updated even when the disk write fails.
     */
    private fun persist() {
        try { file.writeText(toJson(data), Charsets.UTF_8) } catch (_: Exception) {}
    }

    /**
     * Returns the saved snapshot when the file exists and parses. A missing file, an unreadable
     * file or a parse failure all fall back to a fresh AppData with a new anonId.
     */
    private fun load(): AppData {
        try {
            if (file.exists()) {
                val saved = fromJson(file.readText(Charsets.UTF_8))
                if (saved != null) return saved
            }
        } catch (_: Exception) {}
        // The seed message has a null owner, so every user and guest sees it. It is stamped
        // 86,400,000 ms (24 hours) before now and starts out marked as read.
        val now = System.currentTimeMillis()
        return AppData(
            anonId = UUID.randomUUID().toString(),
            messages = listOf(
                Message(
                    id = newId("m"), ownerId = null, type = "support",
                    title = "サポートからの返信", body = "エアコン洗浄についてのご回答が届いています。タップして確認してください。",
                    at = now - 86400000L, read = true
                )
            )
        )
    }

    // --- 密码哈希（PBKDF2） ---
    private fun hashPw(pw: String): String {
        // Generates 8 random bytes from SecureRandom, giving each stored password its own salt.
        val salt = ByteArray(8).also { SecureRandom().nextBytes(it) }
        val spec = PBEKeySpec(pw.toCharArray(), salt, 10000, 256)
        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val h = f.generateSecret(spec).encoded
        // Produces the stored form as 16 hex digits of salt, a colon, then 64 hex digits of the
        // 32-byte (256-bit) derived key. Each byte is written as two lowercase hex digits, with
        // negative bytes appearing as their unsigned value, for example -1 becomes "ff".
        return salt.joinToString("") { "%02x".format(it) } + ":" + h.joinToString("") { "%02x".format(it) }
    }

    /**
     * Re-derives the key from the stored salt and compares the hex strings. The iteration count
     * and key length must stay identical to hashPw, or every stored password stops matching. Any
     * malformed stored value returns false.
     */
    private fun verifyPw(pw: String, stored: String): Boolean {
        return try {
            val parts = stored.split(":")
            if (parts.size != 2) return false
            // Parses each hex pair back into a byte. "ff" gives 255 from toInt(16), and toByte
            // turns that into -1, reproducing the salt hashPw generated.
            val salt = parts[0].chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            val spec = PBEKeySpec(pw.toCharArray(), salt, 10000, 256)
            val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            val h = f.generateSecret(spec).encoded
            h.joinToString("") { "%02x".format(it) } == parts[1]
        } catch (_: Exception) { false }
    }

    // --- 账号密码 ---
    fun register(account: String, password: String, confirm: String): String? {
        val acc = account.trim()
        // The length is measured after trimming, and both ends are inclusive: 4 and 20 characters
        // are accepted.
        if (acc.length !in 4..20) return "アカウントは4〜20文字で入力してください"
        if (password.length < 6) return "パスワードは6文字以上で入力してください"
        if (password != confirm) return "パスワード（確認）が一致しません"
        // The comparison ignores case, so an existing "Abcd" blocks registering "abcd".
        if (data.users.any { it.account.equals(acc, true) }) return "このアカウントは既に登録されています"
        val u = User(id = newId("u"), account = acc, pass = hashPw(password), name = "張さん")
        // The user is added and the session is set in the same update, so the currentUid-based
        // steps that follow already see the new account.
        update { it.copy(users = it.users + u, sessionUserId = u.id) }
        // Guest data is migrated before ensureDefaultAddress runs. An address entered as a guest
        // therefore counts as the user's own, and no sample address is added on top of it.
        migrateGuest(u.id)
        // Appends one UserCoupon per Catalog.coupons template, owned by the new id.
        grantTemplateCoupons(u.id)
        ensureDefaultAddress(u.id)
        pushMessage(u.id, "campaign", "新規特典クーポンが届きました", "5,000円クーポンをアカウントに追加しました。お早めにご利用ください。")
        return null
    }

    /**
     * Returns null on success, otherwise a message. An unknown account and a wrong password get
     * the same message.
     */
    fun login(account: String, password: String): String? {
        val acc = account.trim()
        if (acc.isEmpty()) return "アカウントを入力してください"
        if (password.isEmpty()) return "パスワードを入力してください"
        // Matches the account ignoring case and takes the first match.
        val u = data.users.firstOrNull { it.account.equals(acc, true) }
            ?: return "アカウントまたはパスワードが正しくありません"
        if (!verifyPw(password, u.pass)) return "アカウントまたはパスワードが正しくありません"
        loginAs(u)
        return null
    }

    /**
     * Uses a fixed account name with exact, case-sensitive matching. A second call finds the
     * existing record and signs it in, so repeated calls never create a duplicate account.
     */
    fun lineLogin(): String? {
        val u = data.users.firstOrNull { it.account == "line_user" }
        if (u != null) { loginAs(u); return null }
        // The password is the hash of a random UUID that is discarded right away, so this account
        // cannot be entered through login.
        val nu = User(id = newId("u"), account = "line_user", pass = hashPw(UUID.randomUUID().toString()), name = "LINEユーザー", isLine = true)
        update { it.copy(users = it.users + nu, sessionUserId = nu.id) }
        migrateGuest(nu.id)
        grantTemplateCoupons(nu.id)
        ensureDefaultAddress(nu.id)
        pushMessage(nu.id, "campaign", "新規特典クーポンが届きました", "5,000円クーポンをアカウントに追加しました。お早めにご利用ください。")
        return null
    }

    /**
     * Performs the shared sign-in steps for an existing user: set the session, absorb guest data,
     * then guarantee an address.
     */
    private fun loginAs(u: User) {
        update { it.copy(sessionUserId = u.id) }
        migrateGuest(u.id)
        ensureDefaultAddress(u.id)
        // 旧アカウント回填
        if (data.userCoupons.none { it.ownerId == u.id && it.couponId == "cp_new5000" }) grantTemplateCoupons(u.id)
    }

    /**
     * Stored in the snapshot, so the language choice is persisted.
     */
    fun setLang(l: String) = update { it.copy(lang = l) }

    /**
     * Clears only the session. The user's records stay in the snapshot, and clearing the survey
     * draft keeps one user's answers from carrying over to the next.
     */
    fun logout() {
        update { it.copy(sessionUserId = null) }
        surveyDraft.clear()
    }

    // --- 数据归属迁移 ---
    private fun migrateGuest(uid: String) {
        // Skips the case where the target is itself "guest".
        if (uid == "guest") return
        // Reassigns guest-owned entries in eight lists. Messages with a null owner are left as
        // broadcasts. Reviews are not part of this mapping.
        update { d ->
            d.copy(
                orders = d.orders.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                addresses = d.addresses.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                userCoupons = d.userCoupons.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                favorites = d.favorites.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                messages = d.messages.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                searches = d.searches.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                submissions = d.submissions.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it },
                lotteryWins = d.lotteryWins.map { if (it.ownerId == "guest") it.copy(ownerId = uid) else it }
            )
        }
    }

    /**
     * Adds a sample default address only when the user owns no address at all, so repeated
     * sign-ins never stack copies.
     */
    private fun ensureDefaultAddress(uid: String) {
        if (data.addresses.any { it.ownerId == uid }) return
        update {
            it.copy(
                addresses = it.addresses + Address(
                    id = newId("ad"), ownerId = uid, name = "張さん", phone = "090-****-8000",
                    tag = "自宅", detail = "東京都新宿区西新宿2-8-1 パークタワー12階1201号室", isDefault = true
                )
            )
        }
    }

    // --- 地址 ---
    fun addresses(): List<Address> = data.addresses.filter { it.ownerId == currentUid() }
    /**
     * Falls back to the first address when none is flagged default, and returns null when the user
     * has none.
     */
    fun defaultAddress(): Address? = addresses().firstOrNull { it.isDefault } ?: addresses().firstOrNull()

    /**
     * An empty id marks a new address. Either way, the entry is stamped with the current uid as
     * owner.
     */
    fun saveAddress(addr: Address) {
        val uid = currentUid()
        // Computed before the update from the current user's list, so the first address a user
        // saves always becomes default.
        val isFirst = addresses().isEmpty()
        val id = addr.id.ifEmpty { newId("ad") }
        update { d ->
            val isEdit = d.addresses.any { it.id == id }
            // The entry stays default if it is requested, if it is the first, or if it is an edit
            // of an already-default entry. Unchecking default while editing the default address
            // therefore leaves it default.
            val willDefault = addr.isDefault || isFirst || (isEdit && d.addresses.any { it.id == id && it.isDefault })
            val entry = addr.copy(id = id, ownerId = uid, isDefault = willDefault)
            // An edit replaces the entry in place and keeps its position. A new entry is appended.
            var list = if (d.addresses.any { it.id == entry.id }) d.addresses.map { if (it.id == entry.id) entry else it }
            else d.addresses + entry
            // Clears the default flag only on the same user's other addresses, so other owners'
            // defaults are untouched.
            if (willDefault) list = list.map { if (it.ownerId == uid && it.id != entry.id) it.copy(isDefault = false) else it }
            d.copy(addresses = list)
        }
    }

    /**
     * Removes the address by id whatever its owner. If the removed entry was default, the current
     * user's first remaining address is promoted, which costs a second update and write.
     */
    fun deleteAddress(id: String) {
        val target = data.addresses.firstOrNull { it.id == id }
        val wasDefault = target?.isDefault == true
        update { it.copy(addresses = it.addresses.filter { a -> a.id != id }) }
        if (wasDefault) {
            addresses().firstOrNull()?.let { first ->
                update { d -> d.copy(addresses = d.addresses.map { if (it.id == first.id) it.copy(isDefault = true) else it }) }
            }
        }
    }

    /**
     * Sets isDefault to whether the id matches, for every address of the current user. An id the
     * user does not own leaves all of their addresses non-default.
     */
    fun setDefaultAddress(id: String) {
        val uid = currentUid()
        update { d -> d.copy(addresses = d.addresses.map { if (it.ownerId == uid) it.copy(isDefault = it.id == id) else it }) }
    }

    // --- クーポン ---
    private fun isExpired(expire: String): Boolean {
        return try {
            // Locale.US keeps digit parsing independent of the device locale. The default time
            // zone still applies.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val d = sdf.parse(expire) ?: return true
            d.time + 86400_000L < System.currentTimeMillis()
        } catch (_: Exception) { true }
    }

    /**
     * No duplicate check is done, so every call appends a fresh copy of each template with a new
     * id.
     */
    private fun grantTemplateCoupons(uid: String) {
        val list = Catalog.coupons.map { t ->
            UserCoupon(newId("uc"), uid, t.id, t.title, t.amount, t.minSpend, t.scope, t.scopeText, t.expire, false)
        }
        update { it.copy(userCoupons = it.userCoupons + list) }
    }

    /**
     * Fixed reward: amount 100, no minimum spend, limited to the CLEANING scope.
     */
    private fun grantSurveyReward(uid: String) {
        val uc = UserCoupon(newId("uc"), uid, "cp_survey100", "おうち丸ごと清掃 100元クーポン",
            100, 0, "CLEANING", "おうち丸ごと清掃サービス対象", "2027-01-15", false)
        update { it.copy(userCoupons = it.userCoupons + uc) }
    }

    private fun mine(): List<UserCoupon> = data.userCoupons.filter { it.ownerId == currentUid() }
    /**
     * Keeps unused, unexpired coupons and orders them with the largest amount first.
     */
    fun couponsAvailable(): List<UserCoupon> = mine().filter { !it.used && !isExpired(it.expireDate) }.sortedByDescending { it.amount }
    fun couponsUsed(): List<UserCoupon> = mine().filter { it.used }
    fun couponsExpired(): List<UserCoupon> = mine().filter { !it.used && isExpired(it.expireDate) }

    /**
     * Narrows the available coupons to those valid for a given cart. For example, a subtotal of
     * 4000 excludes a coupon with minSpend 5000. CLEANING coupons apply only to the "cleaning" and
     * "appliance" categories, a null category matches only ALL, and any other scope never matches.
     */
    fun availableCouponsFor(subtotal: Int, categoryId: String?): List<UserCoupon> {
        return couponsAvailable().filter {
            if (subtotal < it.minSpend) return@filter false
            when (it.scope) {
                "ALL" -> true
                "CLEANING" -> categoryId == "cleaning" || categoryId == "appliance"
                else -> false
            }
        }.sortedByDescending { it.amount }
    }

    /**
     * Marks the coupon by id without checking ownership.
     */
    fun useCoupon(id: String) = update { d -> d.copy(userCoupons = d.userCoupons.map { if (it.id == id) it.copy(used = true) else it }) }

    // --- 订单 ---
    fun orders(): List<Order> = data.orders.filter { it.ownerId == currentUid() }.sortedByDescending { it.createdAt }
    /**
     * Returns null for an order owned by another user, so every action built on it is limited to
     * the current user's orders.
     */
    fun order(id: String?): Order? = data.orders.firstOrNull { it.id == id && it.ownerId == currentUid() }

    /**
     * Builds the order, applies the coupon if it passes every check, stores the order and marks
     * the coupon used in one update, then posts a confirmation message.
     */
    fun createOrder(
        service: Service, tech: Tech?, address: Address, dateLabel: String, slot: String,
        note: String, coupon: UserCoupon?
    ): Order {
        val uid = currentUid()
        val now = System.currentTimeMillis()
        // Read before the update. The counter is global, not reset per day, and it keeps ids
        // unique only because each order increments it.
        val seq = data.orderSeq
        val stamp = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(now))
        // Zero-pads to four digits: seq 7 gives "0007" and an id of "EX" + yyyyMMdd + "0007".
        // Values of 10000 and above simply get longer.
        val del = String.format(Locale.US, "%04d", seq)
        // The delivery number doubles as the order id.
        val delivery = "EX$stamp$del"
        val subtotal = service.price
        // Looks the coupon up again in current data instead of trusting the passed copy, so a
        // stale used flag or an owner change is taken into account.
        val valid = coupon?.let { c ->
            data.userCoupons.firstOrNull { it.id == c.id }
        }
        // Applies the same minimum-spend and scope rules as availableCouponsFor, and also requires
        // the coupon to belong to the current user and be unused and unexpired.
        val usable = valid != null && valid.ownerId == uid && !valid.used && !isExpired(valid.expireDate)
                && subtotal >= valid.minSpend
                && (valid.scope == "ALL" || (valid.scope == "CLEANING" && (service.categoryId == "cleaning" || service.categoryId == "appliance")))
        // Caps the discount at the subtotal so the total never goes negative. A price of 3000 with
        // a 5000 coupon gives a discount of 3000 and a total of 0.
        val discount = if (usable && valid != null) minOf(valid.amount, subtotal) else 0
        val order = Order(
            id = delivery, ownerId = uid, serviceId = service.id, serviceTitle = service.title,
            emoji = service.emoji, techId = tech?.id, techName = tech?.name ?: "おまかせ",
            dateLabel = dateLabel, slot = slot, addressName = address.name, addressPhone = address.phone,
            addressDetail = address.detail, note = note, subtotal = subtotal, discount = discount,
            total = subtotal - discount, couponId = if (usable) valid?.id else null,
            status = "WAITING", createdAt = now, logs = listOf(OrderLog("WAITING", now))
        )
        // Storing the order, using the coupon and bumping the counter together means one write,
        // and none of these changes can persist without the others.
        update { d ->
            val nextSeq = seq + 1
            // Prepended, keeping the stored list newest first.
            val newList = listOf(order) + d.orders
            var uc = d.userCoupons
            if (usable && valid != null) uc = uc.map { if (it.id == valid.id) it.copy(used = true) else it }
            d.copy(orders = newList, userCoupons = uc, orderSeq = nextSeq)
        }
        pushMessage(uid, "order", "注文受付", service.title + " のご予約を受け付けました。")
        return order
    }

    /**
     * Only WAITING or ACCEPTED orders can be cancelled. Anything else returns silently.
     */
    fun cancelOrder(id: String) {
        val o = order(id) ?: return
        if (o.status != "WAITING" && o.status != "ACCEPTED") return
        val now = System.currentTimeMillis()
        update { d ->
            var ord = d.orders.map { if (it.id == id) it.copy(status = "CANCELLED", logs = it.logs + OrderLog("CANCELLED", now)) else it }
            var uc = d.userCoupons
            // Releases the coupon the order consumed so it shows as available again.
            if (o.couponId != null) uc = uc.map { if (it.id == o.couponId) it.copy(used = false) else it }
            d.copy(orders = ord, userCoupons = uc)
        }
        pushMessage(o.ownerId, "order", "ご予約キャンセル", o.serviceTitle + " のご予約をキャンセルしました。")
    }

    /**
     * Ranks the forward statuses 0 to 3. CANCELLED and unknown statuses get -1.
     */
    private fun statusIndex(s: String): Int = when (s) { "WAITING" -> 0; "ACCEPTED" -> 1; "IN_SERVICE" -> 2; "COMPLETED" -> 3; else -> -1 }

    /**
     * Moves an order exactly one status forward per call, logging the current time and sending the
     * stage's message. Terminal or unknown statuses return without change.
     */
    fun advanceOrder(id: String) {
        val o = order(id) ?: return
        val next = when (o.status) { "WAITING" -> "ACCEPTED"; "ACCEPTED" -> "IN_SERVICE"; "IN_SERVICE" -> "COMPLETED"; else -> null }
            ?: return
        val now = System.currentTimeMillis()
        update { d -> d.copy(orders = d.orders.map { if (it.id == id) it.copy(status = next, logs = it.logs + OrderLog(next, now)) else it }) }
        when (next) {
            "ACCEPTED" -> pushMessage(o.ownerId, "order", "注文受付", o.techName + "が受注しました。" + o.dateLabel + " " + o.slot + " に訪問予定です。")
            "IN_SERVICE" -> pushMessage(o.ownerId, "order", "サービス開始", o.techName + "が訪問し、サービスを開始しました。")
            "COMPLETED" -> pushMessage(o.ownerId, "order", "サービス完了", o.serviceTitle + " のサービスが完了しました。ご評価をお願いします。")
        }
    }

    /**
     * Simulates progress from the time elapsed since creation: ACCEPTED after 1 minute, IN_SERVICE
     * after 3 and COMPLETED after 6. It runs over every stored order, not only the current user's.
     */
    fun refreshOrders() {
        val now = System.currentTimeMillis()
        // Status of each order before advancing, used to decide which notifications to send
        val before = data.orders.associate { it.id to it.status }
        val changedIds = mutableSetOf<String>()
        val newList = data.orders.map { o ->
            if (o.status == "CANCELLED" || o.status == "COMPLETED") return@map o
            var cur = o
            // Each log entry is stamped createdAt plus the step's offset, not now, so a late
            // refresh still records when each stage would have happened.
            val steps = listOf(Pair(60000L, "ACCEPTED"), Pair(180000L, "IN_SERVICE"), Pair(360000L, "COMPLETED"))
            steps.forEach { (after, st) ->
                if (now - o.createdAt >= after && statusIndex(cur.status) < statusIndex(st)) {
                    cur = cur.copy(status = st, logs = cur.logs + OrderLog(st, o.createdAt + after))
                }
            }
            if (cur.status != o.status) changedIds.add(o.id)
            cur
        }
        // Returns without writing when nothing advanced, so frequent refreshes leave the file
        // untouched.
        if (changedIds.isEmpty()) return
        update { it.copy(orders = newList) }
        newList.filter { it.id in changedIds }.forEach { o ->
            val prev = statusIndex(before[o.id] ?: o.status)
            val nowIdx = statusIndex(o.status)
            // Sends one message per stage crossed, using the same texts as advanceOrder. Going
            // from index 0 to 2 sends messages 1 and 2.
            for (i in (prev + 1)..nowIdx) {
                when (i) {
                    1 -> pushMessage(o.ownerId, "order", "注文受付", o.techName + "が受注しました。" + o.dateLabel + " " + o.slot + " に訪問予定です。")
                    2 -> pushMessage(o.ownerId, "order", "サービス開始", o.techName + "が訪問し、サービスを開始しました。")
                    3 -> pushMessage(o.ownerId, "order", "サービス完了", o.serviceTitle + " のサービスが完了しました。ご評価をお願いします。")
                }
            }
        }
    }

    // --- 评价 ---
    fun submitReview(orderId: String, rating: Int, tags: List<String>, text: String, anonymous: Boolean, images: List<String>) {
        // Accepts only a completed, not-yet-reviewed order owned by the current user. Other calls
        // are ignored.
        val o = order(orderId) ?: return
        if (o.reviewed || o.status != "COMPLETED") return
        val uid = currentUid()
        val rv = Review(newId("rv"), uid, orderId, o.serviceId, o.serviceTitle, o.techName, rating, tags, text, anonymous, images, System.currentTimeMillis())
        // Adding the review and setting reviewed happen in one update, so a second submit is
        // rejected by the check above.
        update { d ->
            d.copy(orders = d.orders.map { if (it.id == orderId) it.copy(reviewed = true) else it }, reviews = listOf(rv) + d.reviews)
        }
        pushMessage(uid, "order", "評価ありがとうございます", o.serviceTitle + " の評価を投稿しました。")
    }

    fun reviewsForService(serviceId: String) = data.reviews.filter { it.serviceId == serviceId }.sortedByDescending { it.createdAt }
    /**
     * Matches on the name string. Orders without a technician store "おまかせ", so their reviews are
     * grouped under that name.
     */
    fun reviewsForTech(techName: String) = data.reviews.filter { it.techName == techName }.sortedByDescending { it.createdAt }
    fun reviewOfOrder(orderId: String) = data.reviews.firstOrNull { it.orderId == orderId }

    // --- 收藏 ---
    fun isFavorite(targetId: String): Boolean = data.favorites.any { it.ownerId == currentUid() && it.targetId == targetId }
    /**
     * exists is computed before the update. Removal drops every matching entry, and adding appends
     * one.
     */
    fun toggleFavorite(targetId: String) {
        val uid = currentUid()
        val exists = data.favorites.any { it.ownerId == uid && it.targetId == targetId }
        update { d ->
            val fav = if (exists) d.favorites.filterNot { it.ownerId == uid && it.targetId == targetId }
            else d.favorites + Favorite(uid, targetId)
            d.copy(favorites = fav)
        }
    }
    fun favoriteCount(): Int = data.favorites.count { it.ownerId == currentUid() }

    // --- 消息 ---
    fun messages(): List<Message> = data.messages.filter { it.ownerId == null || it.ownerId == currentUid() }.sortedByDescending { it.at }
    fun unreadCount(): Int = messages().count { !it.read }

    /**
     * Posts a new unread message. Prepending keeps the stored list newest first.
     */
    fun pushMessage(ownerId: String?, type: String, title: String, body: String) {
        val m = Message(newId("m"), ownerId, type, title, body, System.currentTimeMillis(), false)
        update { it.copy(messages = listOf(m) + it.messages) }
    }

    fun markAllRead() {
        val uid = currentUid()
        // Broadcast messages have a single shared read flag, so marking them read here marks them
        // read for all users.
        update { d -> d.copy(messages = d.messages.map { if (it.ownerId == null || it.ownerId == uid) it.copy(read = true) else it }) }
    }

    /**
     * Marks the message by id without checking ownership.
     */
    fun markRead(id: String) = update { d -> d.copy(messages = d.messages.map { if (it.id == id) it.copy(read = true) else it }) }

    // --- 搜索 ---
    fun searchHistory(): List<SearchItem> = data.searches.filter { it.ownerId == currentUid() }.sortedByDescending { it.at }.take(10)

    /**
     * Ignores blank input after trimming. A repeated query is removed and then re-added, so it
     * moves to the top rather than appearing twice.
     */
    fun addSearch(q: String) {
        val s = q.trim()
        if (s.isEmpty()) return
        val uid = currentUid()
        update { d ->
            val next = d.searches.filterNot { it.ownerId == uid && it.query == s }
            val now = System.currentTimeMillis()
            // The timestamp is forced strictly above every stored search's time, across all users.
            // If the latest is 1000 and now is 1000, the new item gets 1001, so it always sorts
            // first.
            val item = SearchItem(uid, s, maxOf(now, (d.searches.maxOfOrNull { it.at } ?: 0L) + 1L))
            d.copy(searches = next + item)
        }
    }

    fun clearSearch() {
        val uid = currentUid()
        update { d -> d.copy(searches = d.searches.filterNot { it.ownerId == uid }) }
    }

    // --- 问卷 ---
    fun hasSubmittedSurvey(): Boolean = data.submissions.any { it.ownerId == currentUid() }

    /**
     * Submits at most one survey per owner. A repeat call returns the existing submission and
     * grants no second reward. A guest's submission moves to their account at sign-in.
     */
    fun submitSurvey(answers: Map<String, String>): SurveySubmission {
        val uid = currentUid()
        val existing = data.submissions.firstOrNull { it.ownerId == uid }
        if (existing != null) return existing
        val sub = SurveySubmission(newId("sub"), uid, answers.toList(), System.currentTimeMillis())
        update { it.copy(submissions = listOf(sub) + it.submissions) }
        grantSurveyReward(uid)
        pushMessage(uid, "campaign", "アンケート受付完了", "100元分 おうち丸ごと清掃サービスの受取準備ができました。")
        return sub
    }

    /**
     * Falls back to the current user's submission when the id is null or not found.
     */
    fun submission(id: String?): SurveySubmission? =
        data.submissions.firstOrNull { it.id == id } ?: data.submissions.firstOrNull { it.ownerId == currentUid() }

    // --- 抽奖 ---
    fun lotteryTotalChances(): Int {
        val loginChance = if (data.sessionUserId != null) 1 else 0
        val surveyChance = if (hasSubmittedSurvey()) 1 else 0
        return loginChance + surveyChance
    }

    /**
     * Each recorded win counts as one used chance.
     */
    fun lotteryUsed(): Int = data.lotteryWins.count { it.ownerId == currentUid() }

    /**
     * Clamped at 0, so wins beyond the chances never show as a negative count.
     */
    fun lotteryAvailable(): Int = max(0, lotteryTotalChances() - lotteryUsed())

    fun lotteryWins(): List<LotteryWin> =
        data.lotteryWins.filter { it.ownerId == currentUid() }.sortedByDescending { it.at }

    /**
     * COUPON and SERVICE wins count only while their linked coupon exists and is unused. Other
     * kinds always count.
     */
    fun lotteryUnusedWins(): Int = lotteryWins().count { w ->
        when (w.kind) {
            "COUPON", "SERVICE" -> {
                val c = winCoupon(w)
                c != null && !c.used
            }
            else -> true
        }
    }

    fun winCoupon(win: LotteryWin): UserCoupon? {
        val cid = win.couponId ?: return null
        return data.userCoupons.firstOrNull { it.id == cid }
    }

    /**
     * Returns null when no chance remains. The Random can be passed in, so a seeded one makes the
     * draw repeatable. The total weight must be positive, or nextInt throws.
     */
    fun drawLottery(rand: Random = Random()): LotteryWin? {
        if (lotteryAvailable() <= 0) return null
        val totalW = Catalog.lotteryPrizes.sumOf { it.weight }
        // Weighted pick: with weights 5, 3 and 2, r falls in 0..9. For r=6, 6<5 fails and r
        // becomes 1, then 1<3 picks the second prize.
        var r = rand.nextInt(totalW)
        var pick = Catalog.lotteryPrizes.last()
        for (p in Catalog.lotteryPrizes) {
            if (r < p.weight) { pick = p; break }
            r -= p.weight
        }
        val uid = currentUid()
        val now = System.currentTimeMillis()
        var couponId: String? = null
        // These kinds become a real UserCoupon with no minimum spend, and the win keeps that
        // coupon's id so winCoupon can find it.
        if (pick.kind == "COUPON" || pick.kind == "SERVICE") {
            val uc = UserCoupon(
                id = newId("uc"), ownerId = uid, couponId = "cp_lottery_${pick.no}",
                title = pick.title, amount = pick.couponAmount, minSpend = 0,
                scope = pick.scope, scopeText = pick.reward, expireDate = "2027-01-31", used = false
            )
            couponId = uc.id
            update { it.copy(userCoupons = it.userCoupons + uc) }
        }
        val win = LotteryWin(newId("win"), uid, pick.no, pick.title, pick.reward, pick.kind, now, couponId)
        // The coupon and the win are stored in separate updates, followed by a third write for the
        // message.
        update { it.copy(lotteryWins = listOf(win) + it.lotteryWins) }
        pushMessage(uid, "campaign", "抽選結果：${pick.title}", "おめでとうございます！${pick.title}（${pick.reward}）に当選しました。")
        return win
    }

    // --- 订单概览 ---
    fun orderCounts(): Map<String, Int> {
        val list = orders()
        return mapOf(
            "all" to list.size,
            "WAITING" to list.count { it.status == "WAITING" || it.status == "ACCEPTED" },
            "IN_SERVICE" to list.count { it.status == "IN_SERVICE" },
            "COMPLETED" to list.count { it.status == "COMPLETED" },
            "review" to list.count { it.status == "COMPLETED" && !it.reviewed },
            "cancelled" to list.count { it.status == "CANCELLED" }
        )
    }

    // ---------------- 序列化 / 反序列化 ----------------

    private fun toJson(d: AppData): String {
        val root = JSONObject()
        root.put("anonId", d.anonId)
        root.put("sessionUserId", d.sessionUserId ?: JSONObject.NULL)
        root.put("points", d.points)
        root.put("city", d.city)
        root.put("orderSeq", d.orderSeq)
        root.put("lang", d.lang)
        root.put("users", JSONArray().apply {
            for (u in d.users) put(JSONObject().put("id", u.id).put("account", u.account).put("pass", u.pass).put("name", u.name).put("isLine", u.isLine))
        })
        root.put("addresses", JSONArray().apply {
            for (a in d.addresses) put(JSONObject().put("id", a.id).put("ownerId", a.ownerId).put("name", a.name).put("phone", a.phone).put("tag", a.tag).put("detail", a.detail).put("isDefault", a.isDefault))
        })
        root.put("userCoupons", JSONArray().apply {
            for (c in d.userCoupons) put(JSONObject().put("id", c.id).put("ownerId", c.ownerId).put("couponId", c.couponId).put("title", c.title).put("amount", c.amount).put("minSpend", c.minSpend).put("scope", c.scope).put("scopeText", c.scopeText).put("expireDate", c.expireDate).put("used", c.used))
        })
        root.put("orders", JSONArray().apply {
            for (o in d.orders) {
                val logsArr = JSONArray().apply { for (l in o.logs) put(JSONObject().put("status", l.status).put("at", l.at)) }
                put(JSONObject()
                    .put("id", o.id).put("ownerId", o.ownerId).put("serviceId", o.serviceId).put("serviceTitle", o.serviceTitle)
                    .put("emoji", o.emoji).put("techId", o.techId ?: JSONObject.NULL).put("techName", o.techName)
                    .put("dateLabel", o.dateLabel).put("slot", o.slot)
                    .put("addressName", o.addressName).put("addressPhone", o.addressPhone).put("addressDetail", o.addressDetail)
                    .put("note", o.note).put("subtotal", o.subtotal).put("discount", o.discount).put("total", o.total)
                    .put("couponId", o.couponId ?: JSONObject.NULL).put("status", o.status)
                    .put("createdAt", o.createdAt).put("reviewed", o.reviewed).put("logs", logsArr))
            }
        })
        root.put("reviews", JSONArray().apply {
            for (r in d.reviews) put(JSONObject().put("id", r.id).put("ownerId", r.ownerId).put("orderId", r.orderId)
                .put("serviceId", r.serviceId).put("serviceTitle", r.serviceTitle).put("techName", r.techName)
                .put("rating", r.rating).put("tags", JSONArray(r.tags)).put("text", r.text)
                .put("anonymous", r.anonymous).put("images", JSONArray(r.images)).put("createdAt", r.createdAt))
        })
        root.put("favorites", JSONArray().apply {
            for (f in d.favorites) put(JSONObject().put("ownerId", f.ownerId).put("targetId", f.targetId))
        })
        root.put("messages", JSONArray().apply {
            for (m in d.messages) put(JSONObject().put("id", m.id).put("ownerId", m.ownerId ?: JSONObject.NULL)
                .put("type", m.type).put("title", m.title).put("body", m.body).put("at", m.at).put("read", m.read))
        })
        root.put("searches", JSONArray().apply {
            for (s in d.searches) put(JSONObject().put("ownerId", s.ownerId).put("query", s.query).put("at", s.at))
        })
        root.put("submissions", JSONArray().apply {
            for (s in d.submissions) {
                // Stores answers as an ordered array of q/a objects, which keeps the pair order on
                // reload.
                val ansArr = JSONArray().apply { for (a in s.answers) put(JSONObject().put("q", a.first).put("a", a.second)) }
                put(JSONObject().put("id", s.id).put("ownerId", s.ownerId).put("createdAt", s.createdAt).put("answers", ansArr))
            }
        })
        root.put("lotteryWins", JSONArray().apply {
            for (w in d.lotteryWins) put(JSONObject().put("id", w.id).put("ownerId", w.ownerId).put("prizeNo", w.prizeNo)
                .put("title", w.title).put("reward", w.reward).put("kind", w.kind).put("at", w.at)
                .put("couponId", w.couponId ?: JSONObject.NULL))
        })
        return root.toString()
    }

    /**
     * Parses the document outside the try, so malformed text throws to the caller, where load
     * catches it. Inside the try, any failure returns null. Missing arrays become empty lists, and
     * missing fields fall back to the opt defaults.
     */
    private fun fromJson(text: String): AppData? {
        val root = JSONObject(text)
        return try {
            val users = mutableListOf<User>()
            val usersArr = root.optJSONArray("users")
            if (usersArr != null) for (i in 0 until usersArr.length()) {
                val o = usersArr.getJSONObject(i)
                // An entry without isLine reads as false.
                users.add(User(o.optString("id"), o.optString("account"), o.optString("pass"), o.optString("name","張さん"), o.optBoolean("isLine")))
            }
            val addrs = mutableListOf<Address>()
            val addrArr = root.optJSONArray("addresses")
            if (addrArr != null) for (i in 0 until addrArr.length()) {
                val o = addrArr.getJSONObject(i)
                addrs.add(Address(o.optString("id"), o.optString("ownerId"), o.optString("name"), o.optString("phone"), o.optString("tag"), o.optString("detail"), o.optBoolean("isDefault")))
            }
            val ucs = mutableListOf<UserCoupon>()
            val ucArr = root.optJSONArray("userCoupons")
            if (ucArr != null) for (i in 0 until ucArr.length()) {
                val o = ucArr.getJSONObject(i)
                // A missing scope defaults to "ALL", which makes such a coupon usable on any
                // order.
                ucs.add(UserCoupon(o.optString("id"), o.optString("ownerId"), o.optString("couponId"), o.optString("title"), o.optInt("amount"), o.optInt("minSpend"), o.optString("scope","ALL"), o.optString("scopeText"), o.optString("expireDate"), o.optBoolean("used")))
            }
            val orders = mutableListOf<Order>()
            val ordArr = root.optJSONArray("orders")
            if (ordArr != null) for (i in 0 until ordArr.length()) {
                val o = ordArr.getJSONObject(i)
                val logs = mutableListOf<OrderLog>()
                val logArr = o.optJSONArray("logs")
                if (logArr != null) for (j in 0 until logArr.length()) {
                    val l = logArr.getJSONObject(j)
                    // A log without a timestamp gets 0.
                    logs.add(OrderLog(l.optString("status"), l.optLong("at")))
                }
                orders.add(Order(o.optString("id"), o.optString("ownerId"), o.optString("serviceId"), o.optString("serviceTitle"), o.optString("emoji"),
                    if (o.isNull("techId")) null else o.optString("techId"), o.optString("techName"), o.optString("dateLabel"), o.optString("slot"),
                    o.optString("addressName"), o.optString("addressPhone"), o.optString("addressDetail"), o.optString("note"),
                    o.optInt("subtotal"), o.optInt("discount"), o.optInt("total"), if (o.isNull("couponId")) null else o.optString("couponId"),
                    o.optString("status"), o.optLong("createdAt"), logs, o.optBoolean("reviewed")))
            }
            val reviews = mutableListOf<Review>()
            val rvArr = root.optJSONArray("reviews")
            if (rvArr != null) for (i in 0 until rvArr.length()) {
                val o = rvArr.getJSONObject(i)
                reviews.add(Review(o.optString("id"), o.optString("ownerId"), o.optString("orderId"), o.optString("serviceId"),
                    o.optString("serviceTitle"), o.optString("techName"), o.optInt("rating"), strList(o.optJSONArray("tags")),
                    o.optString("text"), o.optBoolean("anonymous"), strList(o.optJSONArray("images")), o.optLong("createdAt")))
            }
            val favorites = mutableListOf<Favorite>()
            val favArr = root.optJSONArray("favorites")
            if (favArr != null) for (i in 0 until favArr.length()) {
                val o = favArr.getJSONObject(i)
                favorites.add(Favorite(o.optString("ownerId"), o.optString("targetId")))
            }
            val msgs = mutableListOf<Message>()
            val msgArr = root.optJSONArray("messages")
            if (msgArr != null) for (i in 0 until msgArr.length()) {
                val o = msgArr.getJSONObject(i)
                msgs.add(Message(o.optString("id"), if (o.isNull("ownerId")) null else o.optString("ownerId"), o.optString("type"),
                    o.optString("title"), o.optString("body"), o.optLong("at"), o.optBoolean("read")))
            }
            val searches = mutableListOf<SearchItem>()
            val searchArr = root.optJSONArray("searches")
            if (searchArr != null) for (i in 0 until searchArr.length()) {
                val o = searchArr.getJSONObject(i)
                searches.add(SearchItem(o.optString("ownerId"), o.optString("query"), o.optLong("at")))
            }
            val lottery = mutableListOf<LotteryWin>()
            val lotArr = root.optJSONArray("lotteryWins")
            if (lotArr != null) for (i in 0 until lotArr.length()) {
                val o = lotArr.getJSONObject(i)
                lottery.add(LotteryWin(o.optString("id"), o.optString("ownerId"), o.optInt("prizeNo"), o.optString("title"),
                    o.optString("reward"), o.optString("kind"), o.optLong("at"), if (o.isNull("couponId")) null else o.optString("couponId")))
            }
            val subs = mutableListOf<SurveySubmission>()
            val subArr = root.optJSONArray("submissions")
            if (subArr != null) for (i in 0 until subArr.length()) {
                val o = subArr.getJSONObject(i)
                val ans = mutableListOf<Pair<String,String>>()
                val ansArr = o.optJSONArray("answers")
                if (ansArr != null) for (j in 0 until ansArr.length()) {
                    val a = ansArr.getJSONObject(j)
                    ans.add(Pair(a.optString("q"), a.optString("a")))
                }
                subs.add(SurveySubmission(o.optString("id"), o.optString("ownerId"), ans, o.optLong("createdAt")))
            }
            // Top-level scalars fall back to their defaults when absent, and orderSeq restarts at
            // 1 if it is missing.
            AppData(
                anonId = root.optString("anonId"),
                users = users,
                sessionUserId = if (root.isNull("sessionUserId")) null else root.optString("sessionUserId"),
                addresses = addrs, userCoupons = ucs, orders = orders, reviews = reviews,
                favorites = favorites, messages = msgs, searches = searches, submissions = subs,
                points = root.optInt("points", 860), city = root.optString("city","東京・新宿"),
                orderSeq = root.optInt("orderSeq", 1), lang = root.optString("lang","ja"),
                lotteryWins = lottery
            )
        } catch (_: Exception) { null }
    }

    /**
     * Reads each element with optString. A null array yields an empty list.
     */
    private fun strList(a: JSONArray?): List<String> {
        val out = mutableListOf<String>()
        if (a != null) for (i in 0 until a.length()) out.add(a.optString(i))
        return out
    }

    companion object {
        @Volatile private var inst: AppRepository? = null
        fun get(ctx: Context): AppRepository =
            inst ?: synchronized(this) {
                inst ?: AppRepository(ctx.applicationContext).also { inst = it }
            }
    }
}
