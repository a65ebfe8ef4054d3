package com.rensania.adapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// PENDING: placeholder until issue 3 fills it
@Composable fun QuestionScreen(navController: NavController, practiceType: String, subjectType: Int, catType: String, catValue: String, catTitle: String) { Text("q") }
@Composable fun QuestionProgressScreen(navController: NavController, practiceType: String, subjectType: Int, currentIndex: Int) { Text("p") }
@Composable fun PracticeResultScreen(navController: NavController, practiceType: String, subjectType: Int, total: Int, correct: Int, wrong: Int, time: Int) { Text("r") }
@Composable fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapter: String) { Text("c") }
@Composable fun CategoryPracticeScreen(navController: NavController, subjectType: Int) { Text("cp") }
