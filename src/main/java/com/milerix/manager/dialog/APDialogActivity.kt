/*
 * Shows a blocking alert dialog built from a parcelable passed in the launching intent under
 * "/sdk/dialog"; without that extra, only the layout is shown. Cancel, outside touch and the back
 * key are all disabled, so the buttons are the only way out. The positive button either kills the
 * process or finishes and removes the task. An optional neutral button opens a link first.
 */
package com.milerix.manager.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import com.milerix.APModuleManagerBase
import com.milerix.R
import com.milerix.manager.dialog.entity.APDialogParcelable
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.system.exitProcess

class APDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)

        intent.getParcelableExtra<APDialogParcelable>("/sdk/dialog")?.let {
            showPopin(it)
        }
    }

    private fun showPopin(dialogEntity: APDialogParcelable){
        val dialog = MaterialAlertDialogBuilder(this)

        dialog.setTitle(dialogEntity.title)
        dialog.setMessage(dialogEntity.message)

        val onClickListenerKill : DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ ->
            if(dialogEntity.killOnClick == true){
                exitProcess(-1)
            }else{
                finishAndRemoveTask()
            }
        }

        dialog.setPositiveButton(dialogEntity.buttonKillText, onClickListenerKill)

        // The neutral button exists only when redirectOnClick is exactly true; null counts as
        // false.
        if(dialogEntity.redirectOnClick == true){
            val onClickListenerRedirection : DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dialogEntity.link))
                // This flag lets the view intent start from APModuleManagerBase.context even when
                // that context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                APModuleManagerBase.context.startActivity(intent)
                // Unlike the positive button, this path finishes the activity without removing its
                // task.
                finish()

                if(dialogEntity.killOnClick == true){
                    exitProcess(-1)
                }
            }
            dialog.setNeutralButton(dialogEntity.buttonRedirectText, onClickListenerRedirection)
        }
        // Blocks cancel from the builder; outside-touch dismissal is blocked separately on the
        // created dialog below.
        dialog.setCancelable(false)

        val dialogObject = dialog.create()

        dialogObject.setCanceledOnTouchOutside(false)
        dialogObject.show()
    }

    // Back key is ignored so the dialog cannot be dismissed
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
