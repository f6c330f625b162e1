package com.drarifen.universal.dev2018.modules.mtn.adapters.models

/**
 * A name and value row of a list item. The supervisor module uses the same row.
 */
class AttributeItem(var name: String, var value: String?)
