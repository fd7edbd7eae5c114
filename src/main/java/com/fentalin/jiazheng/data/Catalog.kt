/*
 * The app's fixed catalogue: categories, services, technicians, home entries, hot words, survey
 * questions, coupon templates granted at registration and the twelve lottery prizes.
 */
package com.fentalin.jiazheng.data

/**
 * Services point to categories through their category id and to technicians through the ids in
 * their tech list, and the screens look both up by string. Those strings must match the ids in
 * categories and techs exactly, or the service drops out of a category filter or lists no
 * technicians. Ids must also stay unique, because the list screens use them as lazy-list keys.
 */
object Catalog {
    /**
     * Each category's id ("cleaning", "appliance", "repair", "care") is the kind string that
     * ServiceListScreen compares with a service's categoryId. TechListScreen compares the same
     * string with a technician's category, and it also forms the suffix of the kingItems targets.
     */
    val categories = listOf(
        Category("cleaning", "家事清掃", "🧹", listOf(
            SubCategory("おうち丸ごと", "🏠", 0xFFFFF1EA), SubCategory("定期清掃", "🧹", 0xFFEFF6FF),
            SubCategory("浴室", "🛁", 0xFFEFFAF3), SubCategory("キッチン", "🍳", 0xFFFFF7E6))),
        Category("appliance", "家電クリーニング", "❄️", listOf(
            SubCategory("エアコン", "❄️", 0xFFEFF6FF), SubCategory("冷蔵庫", "🧊", 0xFFEFFAF3))),
        Category("repair", "住まい修理", "🔧", listOf(
            SubCategory("タイル", "🧱", 0xFFFFF7E6), SubCategory("水漏れ", "🚰", 0xFFEFF6FF))),
        Category("care", "ベビー・シッター", "👶", listOf(SubCategory("ベビーシッター", "👶", 0xFFFFF1EA))),
    )

    /**
     * Order here is the display order of ServiceListScreen, since that screen only filters this
     * list. For example, kind "repair" with an empty query yields svc_tile and then svc_faucet.
     * The screens show a crossed-out original price only when it is above zero.
     */
    val services = listOf(
        Service("svc_clean_deep", "cleaning", "おうち丸ごと清掃", 12800, 15800, "🏠", 0xFFFFB07A, 0xFFFF6A3D, 4.9, "月間販売 2,300+", 2300,
            tags = listOf(TagInfo("人気No.1"), TagInfo("道具持参", 1)),
            desc = "リビング・キッチン・浴室・トイレまで、ご自宅をまるごとプロが清掃します。",
            steps = listOf("現地確認", "水回り清掃", "居室清掃", "仕上げ確認"), techIds = listOf("t_sato", "t_kato")),
        Service("svc_clean_regular", "cleaning", "定期清掃（2時間）", 5500, 0, "🧹", 0xFF9CC8FF, 0xFF4A8CFF, 4.8, "月間販売 1,100+", 1100,
            tags = listOf(TagInfo("定期", 2)), desc = "掃除機がけ・拭き掃除・キッチンまわりを2時間で。",
            steps = listOf("ご要望確認", "清掃", "仕上げ確認"), techIds = listOf("t_sato", "t_kato")),
        Service("svc_bath", "cleaning", "浴室クリーニング", 9900, 11000, "🛁", 0xFF9BE3C0, 0xFF2DB87A, 4.8, "月間販売 860+", 860,
            tags = listOf(TagInfo("カビ取り", 1)), desc = "浴槽・壁・床・鏡のカビや水垢を落とします。",
            steps = listOf("養生", "洗浄", "すすぎ・乾拭き"), techIds = listOf("t_kato")),
        Service("svc_aircon", "appliance", "エアコンクリーニング", 8800, 9900, "❄️", 0xFF9CC8FF, 0xFF2F6FEB, 4.9, "月間販売 3,100+", 3100,
            tags = listOf(TagInfo("夏前におすすめ"), TagInfo("分解洗浄", 2)), desc = "壁掛けエアコンを分解して高圧洗浄します。",
            steps = listOf("動作確認", "分解・養生", "高圧洗浄", "組立・試運転"), techIds = listOf("t_suzuki")),
        Service("svc_fridge", "appliance", "冷蔵庫クリーニング", 6600, 0, "🧊", 0xFFB8F0F0, 0xFF22A6B3, 4.7, "月間販売 420+", 420,
            desc = "棚・パッキン・野菜室まで除菌清掃します。", steps = listOf("中身の移動", "分解清掃", "除菌"), techIds = listOf("t_suzuki")),
        Service("svc_tile", "repair", "タイル目地補修", 7700, 0, "🧱", 0xFFFFD89C, 0xFFE8912D, 4.7, "月間販売 210+", 210,
            desc = "浴室やキッチンのタイル目地を補修します。", steps = listOf("劣化確認", "目地除去", "充填・乾燥"), techIds = listOf("t_tanaka")),
        Service("svc_faucet", "repair", "水栓交換・水漏れ修理", 8250, 0, "🚰", 0xFF9CC8FF, 0xFF3C7DD9, 4.8, "月間販売 530+", 530,
            tags = listOf(TagInfo("即日対応", 2)), desc = "蛇口の水漏れ修理や水栓の交換を行います。",
            steps = listOf("原因調査", "修理・交換", "動作確認"), techIds = listOf("t_tanaka")),
        Service("svc_babysit", "care", "ベビーシッター（3時間）", 6000, 0, "👶", 0xFFFFC2D1, 0xFFFF7A9C, 4.9, "月間販売 640+", 640,
            desc = "保育経験のあるシッターがご自宅でお子さまを見守ります。",
            steps = listOf("事前面談", "保育", "報告"), techIds = listOf("t_ito")),
    )

    /**
     * Each technician lists service ids twice: in its per-technician service entries (the last
     * argument of each TechService) and as a single default id. TechDetailScreen passes these ids
     * to onReserve, so each one should name an entry in services. ServiceDetailScreen shows
     * technicians in this list's order, not in the order of a service's techIds.
     */
    val techs = listOf(
        Tech("t_sato", "佐藤 美咲", "佐", "cleaning", "清掃スタッフ", 4.9, 1280, 6, 1.2, listOf(TagInfo("丁寧"), TagInfo("収納上手", 1)),
            listOf("水回り", "収納整理"), "整理収納アドバイザーの資格を持ち、細部まで丁寧に仕上げます。", 0xFFFFB07A, 0xFFFF6A3D,
            listOf(TechService("おうち丸ごと清掃", 12800, 240, "ご自宅まるごと", "svc_clean_deep"), TechService("定期清掃", 5500, 120, "2時間の基本清掃", "svc_clean_regular")),
            "svc_clean_deep", TechReview("山**", "2026-11-30", 5, "時間通りに来て、キッチンがピカピカになりました。"), "🧹"),
        Tech("t_kato", "加藤 恵", "加", "cleaning", "清掃スタッフ", 4.8, 860, 4, 2.5, listOf(TagInfo("カビ取り", 1)),
            listOf("浴室", "キッチン"), "浴室やキッチンの頑固な汚れが得意です。", 0xFF9BE3C0, 0xFF2DB87A,
            listOf(TechService("浴室クリーニング", 9900, 120, "カビ・水垢除去", "svc_bath"), TechService("定期清掃", 5500, 120, "2時間の基本清掃", "svc_clean_regular")),
            "svc_bath", TechReview("木**", "2026-12-02", 5, "浴室のカビがすっかり消えました。"), "🛁"),
        Tech("t_suzuki", "鈴木 健", "鈴", "appliance", "家電クリーニング技師", 4.9, 2100, 9, 3.1, listOf(TagInfo("分解洗浄", 2)),
            listOf("エアコン", "冷蔵庫"), "メーカー研修修了。エアコン分解洗浄は2,000台以上。", 0xFF9CC8FF, 0xFF2F6FEB,
            listOf(TechService("エアコンクリーニング", 8800, 90, "分解・高圧洗浄", "svc_aircon"), TechService("冷蔵庫クリーニング", 6600, 60, "除菌清掃", "svc_fridge")),
            "svc_aircon", TechReview("高**", "2026-11-18", 5, "説明がわかりやすく、作業も早かったです。"), "❄️"),
        Tech("t_tanaka", "田中 誠", "田", "repair", "リフォーム職人", 4.7, 540, 15, 4.0, listOf(TagInfo("即日対応", 2)),
            listOf("水回り修理", "タイル補修"), "住まいの小さな困りごとを素早く直します。", 0xFFFFD89C, 0xFFE8912D,
            listOf(TechService("水栓交換・水漏れ修理", 8250, 60, "水漏れ修理", "svc_faucet"), TechService("タイル目地補修", 7700, 120, "目地の補修", "svc_tile")),
            "svc_faucet", TechReview("伊**", "2026-10-21", 4, "当日すぐに来てもらえて助かりました。"), "🔧"),
        Tech("t_ito", "伊藤 陽子", "伊", "care", "ベビーシッター", 4.9, 320, 8, 1.8, listOf(TagInfo("保育士資格", 1)),
            listOf("乳児保育", "送迎"), "保育士として8年勤務。お子さまの安全を第一に見守ります。", 0xFFFFC2D1, 0xFFFF7A9C,
            listOf(TechService("ベビーシッター", 6000, 180, "3時間の保育", "svc_babysit")),
            "svc_babysit", TechReview("小**", "2026-12-05", 5, "子どもがすぐになつきました。"), "👶"),
    )

    /**
     * The lookup is a linear scan that returns the first match. A null or unknown id gives null,
     * which the detail screens turn into a not-found card. TechListScreen relies on "fav", "all"
     * and the category ids never matching here, so none of them may be used as a service id.
     */
    fun service(id: String?): Service? = services.firstOrNull { it.id == id }
    /**
     * Same contract as service(): first match wins, and null or an unknown id returns null, which
     * TechDetailScreen shows as "プロが見つかりません".
     */
    fun tech(id: String?): Tech? = techs.firstOrNull { it.id == id }

    /**
     * Targets of the form "cat:<id>" carry a category id after the prefix, so each suffix must
     * equal one of the ids in categories. The last entry uses the bare target "category".
     */
    val kingItems = listOf(
        KingItem("おうち清掃", "🏠", 0xFFFFF1EA, "cat:cleaning"), KingItem("家電", "❄️", 0xFFEFF6FF, "cat:appliance"),
        KingItem("修理", "🔧", 0xFFFFF7E6, "cat:repair"), KingItem("シッター", "👶", 0xFFFFEEF2, "cat:care"),
        KingItem("すべて", "🗂️", 0xFFF1F2F4, "category"),
    )

    /**
     * Some entries carry an empty second value while others carry a short label such as "HOT" or
     * "新".
     */
    val hotWords = listOf(HotWord("エアコン", "HOT"), HotWord("おうち丸ごと清掃", "人気"), HotWord("浴室", ""), HotWord("水漏れ", ""), HotWord("ベビーシッター", "新"))

    /** Survey1 shows the first three questions, Survey2 the rest. */
    val surveyQuestions = listOf(
        SurveyQuestion("q1", "お住まいの形態", "1つ選択", false, true, listOf("マンション", "一戸建て", "アパート", "その他")),
        SurveyQuestion("q2", "ご家族の人数", "1つ選択", false, true, listOf("1人", "2人", "3〜4人", "5人以上")),
        SurveyQuestion("q3", "お住まいの広さ", "1つ選択", false, true, listOf("〜30㎡", "30〜60㎡", "60〜90㎡", "90㎡以上")),
        SurveyQuestion("q4", "気になる場所", "複数選択可", true, true, listOf("キッチン", "浴室", "トイレ", "リビング", "窓", "エアコン")),
        SurveyQuestion("q5", "ご希望の時間帯", "1つ選択", false, false, listOf("平日午前", "平日午後", "土日祝"), 3),
    )

    /** Granted to every newly registered account. */
    val coupons = listOf(CouponTpl("cp_new5000", "新規特典 5,000円クーポン", 5000, 10000, "ALL", "全サービス対象", "2027-06-30"))

    /** Wheel slice i shows prize no i+1; only 5 to 9 carry weight. */
    val lotteryPrizes = listOf(
        LotteryPrize(1, "現金 10,000円", "現金10,000円", "1万円", 0, "CASH"),
        LotteryPrize(2, "現金 5,000円", "現金5,000円", "5千円", 0, "CASH"),
        LotteryPrize(3, "現金 3,000円", "現金3,000円", "3千円", 0, "CASH"),
        LotteryPrize(4, "現金 1,000円", "現金1,000円", "千円", 0, "CASH"),
        LotteryPrize(5, "1,000円クーポン", "全サービス 1,000円引き", "千円券", 30, "COUPON", 1000),
        LotteryPrize(6, "500円クーポン", "全サービス 500円引き", "500円券", 35, "COUPON", 500),
        LotteryPrize(7, "おうち丸ごと清掃 無料", "おうち丸ごと清掃 1回無料", "丸ごと清掃", 5, "SERVICE", 12800, "CLEANING", "svc_clean_deep"),
        LotteryPrize(8, "エアコンクリーニング 無料", "エアコンクリーニング 1台無料", "エアコン", 10, "SERVICE", 8800, "CLEANING", "svc_aircon"),
        LotteryPrize(9, "浴室クリーニング 無料", "浴室クリーニング 1回無料", "浴室", 20, "SERVICE", 9900, "CLEANING", "svc_bath"),
        LotteryPrize(10, "ポイント 1,000", "1,000ポイント", "1000pt", 0, "POINT"),
        LotteryPrize(11, "オリジナル雑貨", "オリジナルエコバッグ", "雑貨", 0, "GOODS"),
        LotteryPrize(12, "ポイント 100", "100ポイント", "100pt", 0, "POINT"),
    )

    /**
     * Prize numbers run from 1 to 12, so any other number returns null. The nonzero weights of
     * prizes 5 to 9 are 30 + 35 + 5 + 10 + 20 = 100.
     */
    fun lotteryPrize(no: Int): LotteryPrize? = lotteryPrizes.firstOrNull { it.no == no }
}
