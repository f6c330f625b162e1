/*
 * Lets supervisor code name the MTN attribute item type from this package.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.models

typealias AttributeItem = com.drarifen.universal.dev2018.modules.mtn.adapters.models.AttributeItem
