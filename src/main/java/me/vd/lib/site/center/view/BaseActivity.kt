/*
 * Abstract AppCompatActivity that adds no members of its own.
 */
package me.vd.lib.site.center.view

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
