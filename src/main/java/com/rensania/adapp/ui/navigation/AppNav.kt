/*
 * Builds the app's single navigation graph. One remembered animated nav controller is handed to
 * every screen, and screens navigate by formatting route strings that must match the patterns
 * registered here. Each destination reads its typed arguments from the back stack entry's Bundle
 * and falls back to a default when the Bundle is absent: subject 1, practice type "order", zero
 * for counts and empty strings for text. Pushes slide the new screen in from the right and pops
 * reverse the motion, while the splash route replaces all four transitions with fades. Callers may
 * choose the start destination, which defaults to "splash".
 */
package com.rensania.adapp.ui.navigation

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.rensania.adapp.ui.screens.AgreementScreen
import com.rensania.adapp.ui.screens.CategoryPracticeScreen
import com.rensania.adapp.ui.screens.ChapterQuestionsScreen
import com.rensania.adapp.ui.screens.Choice500Screen
import com.rensania.adapp.ui.screens.CityPickerScreen
import com.rensania.adapp.ui.screens.ExamResultScreen
import com.rensania.adapp.ui.screens.HardQuestionScreen
import com.rensania.adapp.ui.screens.HomeScreen
import com.rensania.adapp.ui.screens.MineScreen
import com.rensania.adapp.ui.screens.PracticeResultScreen
import com.rensania.adapp.ui.screens.PracticeScreen
import com.rensania.adapp.ui.screens.QuestionProgressScreen
import com.rensania.adapp.ui.screens.QuestionScreen
import com.rensania.adapp.ui.screens.SecrecyScreen
import com.rensania.adapp.ui.screens.SettingsScreen
import com.rensania.adapp.ui.screens.ShorthandMnemonicScreen
import com.rensania.adapp.ui.screens.SimulationExamScreen
import com.rensania.adapp.ui.screens.SplashScreen
import com.rensania.adapp.ui.screens.StudyRecordsScreen
import com.rensania.adapp.ui.screens.SubjectThreeScreen
import com.rensania.adapp.ui.screens.SubjectTwoScreen
import com.rensania.adapp.ui.screens.TrafficLogoCategoryScreen
import com.rensania.adapp.ui.screens.TrafficLogoDetailScreen
import com.rensania.adapp.ui.screens.TrafficLogoListScreen
import com.rensania.adapp.ui.screens.WebViewScreen
import com.rensania.adapp.ui.screens.WrongQuestionsScreen
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController

/**
 * The opt-in covers the experimental animation API that Accompanist's host and its transition
 * lambdas use. startDestination must equal one of the route patterns registered below; passing
 * "home", for example, starts at the home tab with no splash screen in the back stack.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun AppNav(startDestination: String = "splash") {
    // Remembered across recompositions of AppNav, so every screen below receives the same
    // controller and shares one back stack.
    val navController = rememberAnimatedNavController()
    // These host-wide defaults apply to every route that does not override them. Each offset
    // lambda receives the full width in pixels. On a 1080-px-wide screen a push brings the new
    // page in from +1080 while the old page moves to -270 (a quarter width), both over 280 ms. A
    // pop mirrors this: the revealed page returns from -270 and the top page leaves toward +1080.
    AnimatedNavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = {
            slideInHorizontally(tween(280)) { it }
        },
        exitTransition = {
            slideOutHorizontally(tween(280)) { -it / 4 }
        },
        popEnterTransition = {
            slideInHorizontally(tween(280)) { -it / 4 }
        },
        popExitTransition = {
            slideOutHorizontally(tween(280)) { it }
        }
    ) {
        // ===== 启动页（淡入淡出）=====
        composable(
            route = "splash",
            enterTransition = { fadeIn(tween(400)) },
            exitTransition = { fadeOut(tween(400)) },
            popEnterTransition = { fadeIn(tween(400)) },
            popExitTransition = { fadeOut(tween(400)) }
        ) { SplashScreen(navController) }

        // ===== Tab 页面 =====
        composable(route = "home") { HomeScreen(navController) }
        // Both tab routes take no arguments, so a caller navigates with the bare route string and
        // nothing is read from the Bundle.
        composable(route = "mine") { MineScreen(navController) }

        // ===== 练习 =====
        composable("practice/{subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // subjectType is a required integer path segment, so a route such as "practice/abc"
            // matches no destination. The ?: 1 fallback applies only when the arguments Bundle
            // itself is null.
            PracticeScreen(navController, subjectType)
        }

        // ===== 答题页 =====
        composable("question/{practiceType}/{subjectType}?catType={catType}&catValue={catValue}&catTitle={catTitle}",
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("catType") { type = NavType.StringType; defaultValue = "" },
                navArgument("catValue") { type = NavType.StringType; defaultValue = "" },
                navArgument("catTitle") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStackEntry ->
            val practiceType = backStackEntry.arguments?.getString("practiceType") ?: "order"
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // The three cat values are optional query arguments that default to "". A caller using
            // "question/order/1" therefore gives QuestionScreen three empty category strings. The
            // fields carry data only when the caller appends ?catType=…&catValue=…&catTitle=… to
            // the route.
            val catType = backStackEntry.arguments?.getString("catType") ?: ""
            val catValue = backStackEntry.arguments?.getString("catValue") ?: ""
            val catTitle = backStackEntry.arguments?.getString("catTitle") ?: ""
            QuestionScreen(navController, practiceType, subjectType, catType, catValue, catTitle)
        }

        // ===== 答题进度列表 =====
        composable("question_progress/{practiceType}/{subjectType}/{currentIndex}",
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("currentIndex") { type = NavType.IntType }
            )
        ) { backStackEntry ->
            val practiceType = backStackEntry.arguments?.getString("practiceType") ?: "order"
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // currentIndex is a required path segment. The ?: 0 fallback, pointing at the first
            // position, is used only if the Bundle is missing.
            val currentIndex = backStackEntry.arguments?.getInt("currentIndex") ?: 0
            QuestionProgressScreen(navController, practiceType, subjectType, currentIndex)
        }

        // ===== 模拟考试 =====
        composable("simulation_exam?subjectType={subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType; defaultValue = 1 })
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // Because subjectType is a query argument with a declared default of 1,
            // "simulation_exam" without a query string still matches.
            // "simulation_exam?subjectType=4" passes 4.
            SimulationExamScreen(navController, subjectType)
        }

        // ===== 考试结果 =====
        composable("exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}",
            arguments = listOf(
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("score") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType },
                navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType },
                navArgument("minutes") { type = NavType.IntType }
            )
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // All six values are required integer segments read by position. A caller must build
            // the route in this exact order, e.g. "exam_result/1/90/100/90/10/25" for subject 1,
            // score 90, 100 questions, 90 correct, 10 wrong and 25 minutes. Swapping two numbers
            // still matches the route but shows different figures.
            val score = backStackEntry.arguments?.getInt("score") ?: 0
            val total = backStackEntry.arguments?.getInt("total") ?: 0
            val correct = backStackEntry.arguments?.getInt("correct") ?: 0
            val wrong = backStackEntry.arguments?.getInt("wrong") ?: 0
            val minutes = backStackEntry.arguments?.getInt("minutes") ?: 0
            ExamResultScreen(navController, subjectType, score, total, correct, wrong, minutes)
        }

        // ===== 练习结果 =====
        composable("practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}",
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType },
                navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType },
                navArgument("time") { type = NavType.IntType }
            )
        ) { backStackEntry ->
            val practiceType = backStackEntry.arguments?.getString("practiceType") ?: "order"
            // Same positional scheme as exam_result, except that the first segment is the practice
            // type string and there is no score. For example,
            // "practice_result/order/1/50/40/10/300" passes 50 questions, 40 correct, 10 wrong and
            // a time of 300.
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            val total = backStackEntry.arguments?.getInt("total") ?: 0
            val correct = backStackEntry.arguments?.getInt("correct") ?: 0
            val wrong = backStackEntry.arguments?.getInt("wrong") ?: 0
            val time = backStackEntry.arguments?.getInt("time") ?: 0
            PracticeResultScreen(navController, practiceType, subjectType, total, correct, wrong, time)
        }

        // ===== 我的 =====
        composable("wrong_questions") { WrongQuestionsScreen(navController) }
        // "favorites" opens the same screen in favourites mode, listing the collected questions.
        composable("favorites") { WrongQuestionsScreen(navController, favorites = true) }
        // These argument-free routes are matched by the exact strings shown, with no values read
        // from the Bundle.
        composable("study_records") { StudyRecordsScreen(navController) }
        composable("traffic_logo_category") { TrafficLogoCategoryScreen(navController) }
        composable("traffic_logo_list/{group}",
            arguments = listOf(navArgument("group") { type = NavType.StringType })
        ) { backStackEntry ->
            val group = backStackEntry.arguments?.getString("group") ?: ""
            // group is passed on as the navigation library delivers it. Unlike chapter further
            // down, it is not run through URLDecoder here.
            TrafficLogoListScreen(navController, group)
        }
        composable("traffic_logo_detail/{group}/{name}",
            arguments = listOf(
                navArgument("group") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val group = backStackEntry.arguments?.getString("group") ?: ""
            // Both segments are required strings. Like group on the list route, they reach the
            // detail screen without any extra decoding.
            val name = backStackEntry.arguments?.getString("name") ?: ""
            TrafficLogoDetailScreen(navController, group, name)
        }
        composable("settings") { SettingsScreen(navController) }
        composable("webview?url={url}&title={title}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url")
            // Unlike most routes, url and title are passed on without a ?: "" fallback, so
            // WebViewScreen receives nullable strings. When a caller omits them, the Bundle holds
            // the declared default "".
            val title = backStackEntry.arguments?.getString("title")
            WebViewScreen(navController, url, title)
        }
        composable("choice500/{subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // choice500, secrecy and hard_question all share this shape: one required integer
            // segment for the subject, with ?: 1 as the fallback when the Bundle is missing.
            Choice500Screen(navController, subjectType)
        }
        composable("secrecy/{subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // Same subject-only argument handling as the choice500 route above.
            SecrecyScreen(navController, subjectType)
        }
        composable("hard_question/{subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { backStackEntry ->
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            // Same subject-only argument handling as the choice500 route above.
            HardQuestionScreen(navController, subjectType)
        }
        composable("chapter_questions/{subjectType}/{chapter}",
            arguments = listOf(
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("chapter") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val chapter = java.net.URLDecoder.decode(
                backStackEntry.arguments?.getString("chapter") ?: "",
                "UTF-8"
            )
            // The chapter segment above is URL-decoded as UTF-8 before use, so a caller that
            // encoded "Chapter 1" as "Chapter+1" or "Chapter%201" gets the original text back. A
            // literal '+' in an unencoded name would become a space. subjectType is read directly
            // as an integer.
            val subjectType = backStackEntry.arguments?.getInt("subjectType") ?: 1
            ChapterQuestionsScreen(navController, subjectType, chapter)
        }
        // More argument-free routes, each mapped to its screen with only the shared controller.
        composable("shorthand_mnemonic") { ShorthandMnemonicScreen(navController) }
        composable("city_picker") { CityPickerScreen(navController) }
        composable("subject_two") { SubjectTwoScreen(navController) }
        composable("subject_three") { SubjectThreeScreen(navController) }
        // subjectType is a query argument with default 1, so a bare "category_practice" opens subject 1.
        composable("category_practice?subjectType={subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType; defaultValue = 1 })
        ) { CategoryPracticeScreen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        // Same optional url/title query shape as the webview route, with both declared defaults
        // "".
        composable("agreement?url={url}&title={title}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url")
            // As on the webview route, both values go to AgreementScreen as nullable strings,
            // without a ?: fallback.
            val title = backStackEntry.arguments?.getString("title")
            AgreementScreen(navController, url, title)
        }
    }
}
