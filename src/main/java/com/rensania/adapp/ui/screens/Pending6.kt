package com.rensania.adapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// PENDING: placeholder until issue 6 fills it
@Composable fun HomeTabScreen(navController: NavController) { Text("home tab") }
@Composable fun CityPickerScreen(navController: NavController) { Text("city") }
@Composable fun WebViewScreen(navController: NavController, url: String?, title: String?) { Text("wv") }
@Composable fun AgreementScreen(navController: NavController, url: String?, title: String?) { Text("ag") }
@Composable fun TrafficLogoCategoryScreen(navController: NavController) { Text("tc") }
@Composable fun TrafficLogoListScreen(navController: NavController, group: String) { Text("tl") }
@Composable fun TrafficLogoDetailScreen(navController: NavController, group: String, name: String) { Text("td") }
@Composable fun SubjectTwoNew(navController: NavController) { Text("2") }
@Composable fun SubjectThreeNew(navController: NavController) { Text("3") }
