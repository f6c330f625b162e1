/*
 * Holds a named capability with a title, icon, description and an action taking a
 * DrarifenActivity, set through setters that return the same object for chaining. Equality and
 * hashing use only the name.
 */
package com.nortatra.uwanjani20.structures

import com.drarifen.universal.dev2018.activities.DrarifenActivity

class SabianCap (
        name:String?,
        title:String?,
        var initAction:((DrarifenActivity) -> Unit)?) {

     var title: String? = null
    var ID: Int? = null
     var name: String? = null
     var icon: Int? = null
    /**
     * The property setter for icon already has this JVM signature, so the chaining version needs
     * another JVM name.
     */
    @JvmName("setIcon_2")
    fun setIcon(icon:Int?):SabianCap{
        this.icon = icon
        return this
    }

    fun setInitAtion(action:((DrarifenActivity) -> Unit)?):SabianCap{
        this.initAction = action
        return this
    }

    @JvmName("setDescription_2")
    fun setDescription(desc:String?):SabianCap{
        this.description = desc
        return this
    }
    var description:String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false


        other as SabianCap

        // Two caps with null names compare equal here.
        if (!name.equals(other.name)) return false

        return true
    }

    override fun hashCode(): Int {
        // A cap with no name hashes to zero, so it can still go into a hashed collection.
        return name?.hashCode() ?: 0
    }

    /**
     * Runs after the property initializers above, which set name and title to null, so it must
     * stay below them or the constructor values are lost.
     */
    init {
            this.name = name
            this.title = title
    }
}
