/*
 * The three states a Resource reports; LOADING comes before either outcome.
 */
package com.example.testwallpaper.data.api.apiUtils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
