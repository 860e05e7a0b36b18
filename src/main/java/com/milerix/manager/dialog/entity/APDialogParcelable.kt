package com.milerix.manager.dialog.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Content of the blocking dialog, passed to APDialogActivity in the extra "/sdk/dialog".
 */
@Parcelize
class APDialogParcelable(
	val title: String? = null,
	val message: String? = null,
	val buttonKillText: String? = null,
	val buttonRedirectText: String? = null,
	val link: String = "",
	val killOnClick: Boolean? = null,
	val redirectOnClick: Boolean? = null
) : Parcelable
