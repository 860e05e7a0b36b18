/*
 * Holds a district list in LiveData that screens sharing this ViewModel observe together.
 */
package com.brirolia.app.data.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirolia.app.data.model.District

class DistrictsSharedViewModel : ViewModel() {
    val districts: MutableLiveData<List<District>> = MutableLiveData()
}
