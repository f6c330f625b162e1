/*
 * Describes a named user feature with a list of SabianCap entries and optional init and de-init
 * actions taking a Context. Setters return the same object for chaining. Equality and hashing use
 * only the name.
 */
package com.nortatra.uwanjani20.structures

import android.content.Context

class SabianUserFeature {
    var ID: Int? = null

     var name: String? = null
    var title:String? = null
    constructor(){}

    constructor(name: String?, ID: Int?) {
        this.name = name
        this.ID = ID
    }
    constructor(name: String?, title: String?){
        this.name = name
        this.title = title
    }


    @JvmName("setName_2")
    fun setName(name:String?):SabianUserFeature{
        this.name = name
        return this
    }
    @JvmName("setID_2")
    fun setID(id:Int?):SabianUserFeature{
        this.ID = id
        return this
    }

    var capabilities: MutableList<SabianCap>? = ArrayList<SabianCap>()

    /**
     * @param updateIfExists true to replace an equal capability that is already present instead of adding it again
     */
    fun addCapability(cap: SabianCap,updateIfExists:Boolean = true):SabianUserFeature{
        // indexOf uses SabianCap.equals, so a cap is matched by name and replaced at its position.
        // For example, with [x, y], adding a new cap named y gives [x, new y], but with
        // updateIfExists false it gives [x, y, new y].
        if(updateIfExists){
            val index = capabilities?.indexOf(cap) ?: -1
            if(index > -1){
                capabilities!![index] = cap
                return this
            }
        }
        // If capabilities was set to null, this adds nothing and the feature is returned
        // unchanged.
        capabilities?.add(cap)
        return this
    }


    fun setInitAtion(action:((Context) -> Unit)?):SabianUserFeature{
        this.initAction = action
        return this
    }
    fun setDeInitAtion(action:((Context) -> Unit)?):SabianUserFeature{
        this.deInitAction = action
        return this
    }

    var initAction:((Context) -> Unit)? = null
    var deInitAction:((Context) -> Unit)? = null

    override fun equals(other: Any?): Boolean {
        // Unlike SabianCap, this also lets a subclass instance equal this one.
        if (other !is SabianUserFeature) return false
        if (!this.name.equals(other.name)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null name, for example after the no-argument constructor, hashes to 0.
        return name?.hashCode() ?: 0
    }
}
