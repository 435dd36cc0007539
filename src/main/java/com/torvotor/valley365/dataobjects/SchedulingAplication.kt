/*
 * Keeps app-wide scheduling state in the companion object of the Application subclass: the running
 * instance, the color filter and the equipment lists. It loads a device card by sending one
 * request per numbered body, zipping the replies on an IO thread and handing the merged card to a
 * callback on the main thread. It fetches FC plans asynchronously through a Retrofit callback.
 * compareCard then joins the card's equipment with those plans and narrows the result by the
 * current filter, reusing the shared lists on every call.
 */
package com.torvotor.valley365.dataobjects

import android.app.Application
import android.util.Log

import com.torvotor.valley365.connectors.CoreV365Api
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiBuilderCore
import com.torvotor.valley365.connectors.SchedulingV365Api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * instance is set when the Android system constructs the Application, so applicationContext()
 * works only after that.
 */
class SchedulingAplication : Application() {
    init {
        instance = this
    }
    companion object {
        private var instance: SchedulingAplication? = null

        /**
         * The cast fails if called before the Application object has been created.
         */
        fun applicationContext() : SchedulingAplication {
            return instance as SchedulingAplication
        }

        /**
         * Read only by compareCard: "Surplus", "Good", "Caution" and "Stress" select color codes 1
         * to 4, and any other value, such as "All", means no color filter.
         */
        var filter: String = "All"
        var equipaments: ArrayList<Equipment> = ArrayList()
        /**
         * Holds the planned equipment still to be checked against the color filter when one is
         * set.
         */
        var equipmentsReturn: ArrayList<Equipment> = ArrayList()
        var compare: ArrayList<Equipment> = ArrayList()

        // The builders' clients carry the signed-in user's credentials and are built anew for another
        // user (sign-in, impersonation), so they are read each time rather than kept from the first use.
        private val schedulingV365Api: SchedulingV365Api? get() = RemoteApiBuilder.schedulingV365Api
        private val coreV365Api: CoreV365Api get() = RemoteApiBuilderCore.coreV365Api!!

        /**
         * Bodies are looked up by the keys 1 through the map's size, so the map must hold exactly
         * those keys.
         */
        fun getDeviceCardByEquipmentAndType(headers: Map<String, String>, requestBodyHashMap: HashMap<Int, RequestBody>, callback: (DeviceCard) -> Unit) {
            val onCompleteCall = ArrayList<Observable<DeviceCard>>()
            var loadListDeviceCard: DeviceCard? = null
            for (i in 1..requestBodyHashMap.size){
                // Each request is only collected here, and zip subscribes to all of them together;
                // if the API client is null, no request is added.
                schedulingV365Api?.getDeviceCardByEquipmentAndType(headers, requestBodyHashMap[i]!!)?.let { onCompleteCall.add(it) }
            }
            // Merge the farms of all responses into a single card
            Observable.zip(onCompleteCall) { responses ->
                Log.v("GetDeviceCardByEquipmentAndType Response::>> ", responses.size.toString())
                // The first response with farms supplies the list; later ones add all their farms.
                // Example: 2, 0 and 3 farms give 2 + 3 = 5 farms.
                for (response in responses) {
                    val auxList = response as DeviceCard
                    if(loadListDeviceCard == null){
                        if(auxList.farms.size > 0)
                            // A new card is built around the farm list of the first response that
                            // has farms, and later responses append to it.
                            loadListDeviceCard = DeviceCard(auxList.farms)
                    }
                    else{
                        if(auxList.farms.size > 0)
                            loadListDeviceCard!!.farms.addAll(auxList.farms)

                    }

                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                {
                    // Runs on the main thread because of observeOn, after zip has combined all
                    // responses into loadListDeviceCard.
                    callback(loadListDeviceCard!!)
                    Log.v("GetDeviceCardByEquipmentAndType Response::>> ", "All Done")
                },
                { err ->
                    Log.v("GetDeviceCardByEquipmentAndType Response::>> ", "Throwable: $err")
                }
            )
        }

        fun getFCPlan(callback: (ArrayList<FCPlan>) -> Unit){
            // enqueue returns at once, and Retrofit on Android delivers onResponse on the main
            // thread.
            coreV365Api.getFCPlan().enqueue(object : Callback<ArrayList<FCPlan>> {
                override fun onResponse(call: Call<ArrayList<FCPlan>>, response: Response<ArrayList<FCPlan>>) {
                    // A missing body, for example on an error status, means the callback is not
                    // called.
                    response.body()?.let { callback(it) }
                }
                // On a network failure the callback is not called either, so callers get no
                // result.
                override fun onFailure(call: Call<ArrayList<FCPlan>>, t: Throwable) {}
            })
        }

        /**
         * Returns the shared equipaments list, cleared on every call, so an earlier result changes
         * too. An equipment is added at most once.
         */
        fun compareCard(card: DeviceCard, fc: ArrayList<FCPlan>): ArrayList<Equipment>{
            // Field color code for the current filter; 0 keeps every planned equipment
            var field_color = 0

            // Example: filter "Caution" gives code 3, so only equipment with a field of color 3 is
            // returned.
            if (filter == "Surplus") field_color = 1
            if (filter == "Good") field_color = 2
            if (filter == "Caution") field_color = 3
            if (filter == "Stress") field_color = 4

            // Both lists are cleared first, so results from an earlier call do not carry over.
            equipaments.clear()
            equipmentsReturn.clear()

            for(farm in card.farms) {
                for(equipment in farm.equipment) {
                    for(plan in fc) {
                        // An equipment is kept only if some plan refers to its id; the contains
                        // checks stop repeats when several plans match it.
                        if(equipment.id == plan.scheduling_Equipment_Id) {
                            if(field_color == 0) {
                                if(!equipaments.contains(equipment))
                                    equipaments.add(equipment)
                            }
                            else {
                                if(!equipmentsReturn.contains(equipment))
                                    equipmentsReturn.add(equipment)
                            }
                        }
                    }
                }
            }

            // Second pass for a color filter: with code 2, an equipment whose fields have colors 1
            // and 2 is added once, while one with colors 3 and 4 is dropped.
            for (equipment in equipmentsReturn) {
                for (fields in equipment.fields) {
                    if (fields.color == field_color) {
                        if(!equipaments.contains(equipment))
                            equipaments.add(equipment)
                    }
                }
            }

            return equipaments
        }
    }
}
