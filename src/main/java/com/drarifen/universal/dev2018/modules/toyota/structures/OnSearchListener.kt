/*
 * Lets Toyota code use the mtn module's OnSearchListener under this package.
 */
package com.drarifen.universal.dev2018.modules.toyota.structures

typealias OnSearchListener = com.drarifen.universal.dev2018.modules.mtn.structures.OnSearchListener
