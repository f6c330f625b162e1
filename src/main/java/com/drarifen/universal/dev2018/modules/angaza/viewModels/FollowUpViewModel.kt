/*
 * Lets the UI store follow-ups and observe the result. Every call is forwarded to a
 * FollowUpRepository owned by this ViewModel, and getData returns that repository's StateLiveData.
 */
package com.drarifen.universal.dev2018.modules.angaza.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.repositories.FollowUpRepository
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaFollowUp

class FollowUpViewModel (app: Application) : AndroidViewModel(app){

    private var repository : FollowUpRepository = FollowUpRepository(app)

    fun getData() : StateLiveData<AngazaFollowUp> = repository.getData()
    fun store(followUp : AngazaFollowUp) = repository.store(followUp)


}
