/*
 * Builds the app's single navigation graph and wires every screen to it. AppRoot fetches the
 * repository, sets the UI language to Japanese once, creates a remembered controller and starts
 * the themed NavHost at "splash". Each destination reads its string arguments from the back stack
 * entry and hands the repository plus navigation lambdas to its screen, so screens never hold the
 * controller. tabTo and goHome set the shape of the back stack for tab switches and returns to
 * home. enc and dec wrap URL encoding for free-text route arguments.
 */
package com.fentalin.jiazheng

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.screens.CategoryScreen
import com.fentalin.jiazheng.screens.HomeScreen
import com.fentalin.jiazheng.screens.SearchScreen
import com.fentalin.jiazheng.screens.SplashScreen
import com.fentalin.jiazheng.screens.LoginScreen
import com.fentalin.jiazheng.screens.RegisterScreen
import com.fentalin.jiazheng.screens.OrderListScreen
import com.fentalin.jiazheng.screens.OrderConfirmScreen
import com.fentalin.jiazheng.screens.ReserveDoneScreen
import com.fentalin.jiazheng.screens.OrderDetailScreen
import com.fentalin.jiazheng.screens.ReviewScreen
import com.fentalin.jiazheng.screens.MessagesScreen
import com.fentalin.jiazheng.screens.MineScreen
import com.fentalin.jiazheng.screens.AddressScreen
import com.fentalin.jiazheng.screens.CouponsScreen
import com.fentalin.jiazheng.screens.SettingsScreen
import com.fentalin.jiazheng.screens.PolicyScreen
import com.fentalin.jiazheng.screens.ServiceListScreen
import com.fentalin.jiazheng.screens.ServiceDetailScreen
import com.fentalin.jiazheng.screens.TechListScreen
import com.fentalin.jiazheng.screens.TechDetailScreen
import com.fentalin.jiazheng.screens.Survey1Screen
import com.fentalin.jiazheng.screens.Survey2Screen
import com.fentalin.jiazheng.screens.SurveyDoneScreen
import com.fentalin.jiazheng.screens.LotteryScreen
import com.fentalin.jiazheng.screens.LotteryRecordsScreen
import com.fentalin.jiazheng.ui.Lang
import com.fentalin.jiazheng.ui.YxTheme

/** 全 App 路由图。 */
@Composable
fun AppRoot() {
    val ctx = LocalContext.current
    // remember keeps one repository reference for the life of this composition, so recompositions
    // do not call AppRepository.get again.
    val repo = remember { AppRepository.get(ctx) }
    // 默认日语
    remember { Lang.current = "ja"; true }

    // The controller is remembered, so the back stack survives recomposition. Every lambda below
    // captures this same instance.
    val nav = rememberNavController()

    YxTheme {
        // Splash is only the entry point. SplashScreen chooses the next route itself and passes it
        // back as a string.
        NavHost(navController = nav, startDestination = "splash") {
            composable("splash") {
                // popUpTo("splash") inclusive removes splash as the next page opens, so Back from
                // that page never shows splash again.
                SplashScreen(repo) { dest -> nav.navigate(dest) { popUpTo("splash") { inclusive = true } } }
            }
            composable("login") {
                // Reaching home pops login with it, so Back from home leaves the app rather than
                // returning to the login form.
                LoginScreen(repo,
                    onHome = { nav.navigate("home") { popUpTo("login") { inclusive = true } } },
                    onRegister = { nav.navigate("register") },
                    onSurvey = { nav.navigate("survey1") })
            }
            composable("register") {
                // onLogin pops back to whatever pushed register, which is login in the routes
                // shown. onHome pops up to and including login, so register above it goes too.
                RegisterScreen(repo,
                    onLogin = { nav.popBackStack() },
                    onHome = { nav.navigate("home") { popUpTo("login") { inclusive = true } } },
                    onSurvey = { nav.navigate("survey1") })
            }

            // 底部 Tab
            composable("home") {
                // onMoreSvc sends its first argument as the cat parameter and its second as q, and
                // both are encoded. A tap whose target starts with "cat:" opens that service list.
                // Any other target falls back to the category tab.
                HomeScreen(repo,
                    onGoTab = { tabTo(nav, it) },
                    onSearch = { nav.navigate("search") },
                    onSvcDetail = { nav.navigate("service/$it") },
                    onMoreSvc = { kind, cat -> nav.navigate("serviceList?cat=${enc(kind)}&q=${enc(cat)}") },
                    onTechDetail = { nav.navigate("tech/$it") },
                    onMoreTechs = { nav.navigate("techList/$it") },
                    onSurvey = { nav.navigate("survey1") },
                    onLottery = { nav.navigate("lottery") },
                    onOpenAi = { tabTo(nav, "messages") },
                    onTap = { tap ->
                        if (tap.target.startsWith("cat:")) {
                            // For example, target "cat:cleaning" becomes
                            // "serviceList?cat=cleaning&q=", which is an empty keyword.
                            nav.navigate("serviceList?cat=${tap.target.removePrefix("cat:")}&q=")
                        } else tabTo(nav, "category")
                    })
            }
            composable("category") {
                // CategoryScreen takes no repository. Its category and keyword are encoded before
                // they enter the route.
                CategoryScreen(onGoTab = { tabTo(nav, it) },
                    onOpenSearch = { nav.navigate("search") },
                    onProduct = { cat, keyword -> nav.navigate("serviceList?cat=${enc(cat)}&q=${enc(keyword)}") })
            }
            // status is an optional query argument. A bare "orders" route or a missing value
            // yields "".
            composable("orders?status={status}",
                arguments = listOf(navArgument("status") { type = NavType.StringType; defaultValue = "" })) { e ->
                val status = e.arguments?.getString("status") ?: ""
                // onReserve reorders with an empty techId, the same form the order detail page
                // uses.
                OrderListScreen(repo, status,
                    onGoTab = { tabTo(nav, it) },
                    onOrder = { nav.navigate("order/$it") },
                    onReserve = { id -> nav.navigate("orderConfirm/$id?techId=") },
                    onReview = { nav.navigate("review/$it") },
                    onOpenAi = { tabTo(nav, "messages") })
            }
            composable("messages") {
                // Messages is a tab, so it only needs the tab switcher.
                MessagesScreen(repo, onGoTab = { tabTo(nav, it) })
            }
            composable("mine") {
                // Tab lambdas go through tabTo. The other actions push plain pages on top of mine.
                MineScreen(repo,
                    onGoTab = { tabTo(nav, it) },
                    onLogin = { nav.navigate("login") },
                    onOrders = { nav.navigate("orders?status=$it") },
                    onAddress = { nav.navigate("address") },
                    onCoupons = { nav.navigate("coupons") },
                    onSettings = { nav.navigate("settings") },
                    onFavTechs = { nav.navigate("techList/$it") },
                    onLottery = { nav.navigate("lottery") },
                    onLotteryRec = { nav.navigate("lotteryRecords") })
            }

            // 搜索
            composable("search") {
                // A free-text query is always searched under cat=all and encoded, so characters
                // such as & or ? cannot break the route.
                SearchScreen(repo, onBack = { nav.popBackStack() },
                    onService = { q -> nav.navigate("serviceList?cat=all&q=${enc(q)}") })
            }
            // Both arguments are optional: cat falls back to "all" and q falls back to "".
            composable("serviceList?cat={cat}&q={q}", arguments = listOf(
                navArgument("cat") { type = NavType.StringType; defaultValue = "all" },
                navArgument("q") { type = NavType.StringType; defaultValue = "" },
            )) { e ->
                val kind = e.arguments?.getString("cat") ?: "all"
                // Navigation has already decoded both arguments, so they are used as received.
                val cat = e.arguments?.getString("q") ?: ""
                ServiceListScreen(repo, kind, cat, onBack = { nav.popBackStack() },
                    onService = { nav.navigate("service/$it") })
            }
            // 服务详情
            composable("service/{id}") { e ->
                val id = e.arguments?.getString("id") ?: ""
                // Booking puts the service id in the path and the technician id in the optional
                // techId query.
                ServiceDetailScreen(repo, id,
                    onBack = { nav.popBackStack() },
                    onTech = { nav.navigate("tech/$it") },
                    onMoreTech = { nav.navigate("techList/$it") },
                    onReserve = { sid, tid -> nav.navigate("orderConfirm/$sid?techId=$tid") })
            }
            // 技师
            composable("techList/{key}") { e ->
                val key = e.arguments?.getString("key") ?: ""
                // key is whatever the caller passes: home, service detail and mine each supply
                // their own value.
                TechListScreen(repo, key, onBack = { nav.popBackStack() },
                    onTech = { nav.navigate("tech/$it") })
            }
            composable("tech/{id}") { e ->
                val id = e.arguments?.getString("id") ?: ""
                // Chat does not open a page of its own. It switches to the messages tab.
                TechDetailScreen(repo, id, onBack = { nav.popBackStack() },
                    onReserve = { sid, tid -> nav.navigate("orderConfirm/$sid?techId=$tid") },
                    onChat = { tabTo(nav, "messages") })
            }
            // 下单确认
            composable("orderConfirm/{serviceId}?techId={techId}", arguments = listOf(
                navArgument("serviceId") { type = NavType.StringType },
                navArgument("techId") { type = NavType.StringType; defaultValue = "" },
            )) { e ->
                val sid = e.arguments?.getString("serviceId") ?: ""
                // Callers that book without a technician send "techId=", so this arrives as "".
                val tid = e.arguments?.getString("techId") ?: ""
                // popUpTo("home") without inclusive clears everything above home. For example,
                // home → service/5 → orderConfirm/5 becomes home → done/X, so Back from the result
                // page skips the finished form.
                OrderConfirmScreen(repo, sid, tid,
                    onBack = { nav.popBackStack() },
                    onAddress = { nav.navigate("address") },
                    onDone = { order -> nav.navigate("done/$order") { popUpTo("home") } })
            }
            // 预约成功
            composable("done/{orderId}") { e ->
                val order = dec(e.arguments?.getString("orderId"))
                // Viewing the order also pops to home, so the detail page sits directly on home.
                // onHome discards every page via goHome.
                ReserveDoneScreen(repo, order,
                    onDetail = { nav.navigate("order/$order") { popUpTo("home") } },
                    onHome = { goHome(nav) })
            }
            // 订单详情
            composable("order/{orderId}") { e ->
                val order = dec(e.arguments?.getString("orderId"))
                // Reordering opens confirmation for the same service with no technician.
                OrderDetailScreen(repo, order,
                    onBack = { nav.popBackStack() },
                    onReview = { nav.navigate("review/$it") },
                    onReserve = { sid -> nav.navigate("orderConfirm/$sid?techId=") })
            }
            // 评价
            composable("review/{orderId}") { e ->
                val order = dec(e.arguments?.getString("orderId"))
                // Both leaving and submitting just pop, returning to the page that opened the
                // review.
                ReviewScreen(repo, order,
                    onBack = { nav.popBackStack() },
                    onSubmitted = { nav.popBackStack() })
            }
            // 地址管理
            composable("address") {
                AddressScreen(repo, onBack = { nav.popBackStack() })
            }
            // 我的优惠券
            composable("coupons") {
                // onUse first stores the coupon id in the repository as pending, then opens a
                // service list. Scope "CLEANING" maps to cat=cleaning, and any other scope maps to
                // cat=all.
                CouponsScreen(repo,
                    onBack = { nav.popBackStack() },
                    onUse = { c ->
                        // 设为待用券，再跳去选服务下单
                        repo.pendingCouponId = c.id
                        val cat = if (c.scope == "CLEANING") "cleaning" else "all"
                        nav.navigate("serviceList?cat=$cat&q=")
                    })
            }
            // 问卷调查
            composable("survey1") {
                // The survey is two pushed pages, so Back from survey2 returns to survey1.
                Survey1Screen(repo, onBack = { nav.popBackStack() },
                    onNext = { nav.navigate("survey2") })
            }
            composable("survey2") {
                // popUpTo("survey1") inclusive removes both survey pages, so Back from the done
                // page returns to whatever opened the survey.
                Survey2Screen(repo, onBack = { nav.popBackStack() },
                    onGift = { subId -> nav.navigate("surveyDone/$subId") { popUpTo("survey1") { inclusive = true } } })
            }
            composable("surveyDone/{subId}") { e ->
                val sub = e.arguments?.getString("subId") ?: ""
                // onCoupons trims the stack to home before opening coupons.
                SurveyDoneScreen(repo, sub, onHome = { goHome(nav) },
                    onCoupons = { nav.navigate("coupons") { popUpTo("home") } })
            }
            // 抽奖 / 中奖记录
            composable("lottery") {
                // This page can reach login, survey, records and home. onHome clears the stack
                // like the other home exits.
                LotteryScreen(repo,
                    onBack = { nav.popBackStack() },
                    onHome = { goHome(nav) },
                    onLogin = { nav.navigate("login") },
                    onSurvey = { nav.navigate("survey1") },
                    onRecords = { nav.navigate("lotteryRecords") })
            }
            composable("lotteryRecords") {
                // onUse repeats the coupon-list logic. onReserve stores the given coupon id as
                // pending and goes straight to confirmation with no technician.
                LotteryRecordsScreen(repo,
                    onBack = { nav.popBackStack() },
                    onMine = { nav.navigate("coupons") },
                    onUse = { c ->
                        // 设为待用券，再跳去选服务下单
                        repo.pendingCouponId = c.id
                        val cat = if (c.scope == "CLEANING") "cleaning" else "all"
                        nav.navigate("serviceList?cat=$cat&q=")
                    },
                    onReserve = { sid, cid ->
                        repo.pendingCouponId = cid
                        nav.navigate("orderConfirm/$sid?techId=")
                    })
            }
            // 设置 / 协议
            composable("settings") {
                // Logout pops the whole graph, including its start entry, so login is left as the
                // only page and Back exits.
                SettingsScreen(repo,
                    onBack = { nav.popBackStack() },
                    onLogout = { nav.navigate("login") { popUpTo(nav.graph.id) { inclusive = true } } },
                    onPolicy = { type -> nav.navigate("policy/$type") })
            }
            // A missing type falls back to "terms".
            composable("policy/{type}") { e ->
                PolicyScreen(e.arguments?.getString("type") ?: "terms", onBack = { nav.popBackStack() })
            }
        }
    }
}

/** Tab 切换：回到主栈并单例化，避免 Tab 互相压栈。 */
private fun tabTo(nav: NavHostController, route: String) {
    // Popping to home without inclusive keeps home at the bottom. For example, home → orders →
    // mine becomes home → mine rather than growing per tap.
    nav.navigate(route) {
        popUpTo("home") { inclusive = false }
        // launchSingleTop reuses the top entry when it already matches the route. Tapping the
        // current tab therefore adds no copy, and a tab to home lands on the existing home entry.
        launchSingleTop = true
    }
}

/** 直接回首页主栈（不留任何子页面）。 */
private fun goHome(nav: NavHostController) {
    // Popping the graph root inclusive empties the stack first, so home is always the sole entry,
    // whatever led here.
    nav.navigate("home") {
        popUpTo(nav.graph.id) { inclusive = true }
        launchSingleTop = true
    }
}

/**
 * Uri.encode escapes reserved characters, so "a&b" becomes "a%26b" and cannot split the query
 * string.
 */
private fun enc(s: String) = Uri.encode(s)
/**
 * A null argument becomes "" before decoding, so callers always get a non-null string.
 */
private fun dec(s: String?) = Uri.decode(s ?: "")
