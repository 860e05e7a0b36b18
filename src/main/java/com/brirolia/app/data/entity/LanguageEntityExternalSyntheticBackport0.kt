/*
 * Declares an empty class with no fields, methods or constructor arguments.
 */
package com.brirolia.app.data.entity

class `LanguageEntity$$ExternalSyntheticBackport0`
