/*
 * Shows the stored session's licence details in a dark dialog: one LicenseInfoRow per SessionState
 * field, closed through onDismiss. The dialog keeps no state of its own, so it is only as fresh as
 * the SessionState passed in on each composition.
 */
package com.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SessionState
import com.example.ui.theme.JaheshOrange
import java.text.DateFormat
import java.util.Date

/** The stored session's licence details, opened from the top bar's info button. */
@Composable
fun LicenseInfoDialog(session: SessionState, onDismiss: () -> Unit) {
    // A dismiss request and the close button both end in onDismiss. The dialog stays up for as
    // long as the caller keeps composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("license_info_dialog"),
        containerColor = Color(0xFF242424),
        title = {
            Text(
                text = "مشخصات اشتراک",
                color = JaheshOrange,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        },
        text = {
            Column {
                LicenseInfoRow("نام کاربری", session.username)
                LicenseInfoRow("نام و نام خانوادگی", session.fullName)
                LicenseInfoRow("کلید لایسنس", session.licenseKey)
                // daysRemaining is an Int, so this row always shows a number, 0 included; only the
                // nullable fields fall back to the dash.
                LicenseInfoRow("روزهای باقیمانده", session.daysRemaining.toString())
                LicenseInfoRow("تاریخ انقضا", session.expiresAt)
                // takeIf turns a timestamp of 0 or less into null, which shows the dash as never
                // verified. Any other value is read as epoch milliseconds and formatted in the
                // device's default locale and time zone.
                LicenseInfoRow(
                    "آخرین بررسی",
                    session.lastVerifiedTimestamp.takeIf { it > 0 }
                        ?.let { DateFormat.getDateTimeInstance().format(Date(it)) }
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("license_info_close")) {
                Text("بستن", color = JaheshOrange)
            }
        }
    )
}

/**
 * A null value still gets its row and is drawn as a dash, so the layout never depends on which
 * fields the server sent.
 */
@Composable
private fun LicenseInfoRow(label: String, value: String?) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(text = "$label: ", color = Color(0xFFA0A4B8), fontSize = 13.sp)
        Text(text = value ?: "-", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
