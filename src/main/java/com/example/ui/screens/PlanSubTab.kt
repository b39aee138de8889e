/*
 * Three planning sub-tabs, calendar, inbox and completed, with Persian labels.
 */
package com.example.ui.screens

enum class PlanSubTab(val label: String) { CALENDAR("تقویم"), INBOX("صندوق ورودی"), COMPLETED("انجام‌شده‌ها") }
