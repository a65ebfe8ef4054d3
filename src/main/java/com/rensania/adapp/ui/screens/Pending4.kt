package com.rensania.adapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// PENDING: placeholder until issue 4 fills it
@Composable fun SimulationExamScreen(navController: NavController, subjectType: Int) { Text("e") }
@Composable fun ExamResultScreen(navController: NavController, subjectType: Int, score: Int, total: Int, correct: Int, wrong: Int, minutes: Int) { Text("er") }
@Composable fun Choice500Screen(navController: NavController, subjectType: Int) { Text("c5") }
@Composable fun SecrecyScreen(navController: NavController, subjectType: Int) { Text("s") }
@Composable fun HardQuestionScreen(navController: NavController, subjectType: Int) { Text("h") }
