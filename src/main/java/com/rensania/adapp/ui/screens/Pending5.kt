package com.rensania.adapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// PENDING: placeholder until issue 5 fills it
@Composable fun WrongQuestionsScreen(navController: NavController, showBack: Boolean = true) { Text("w") }
@Composable fun StudyRecordsScreen(navController: NavController) { Text("sr") }
