/*
 * Edits or creates one bill reminder. The screen fills a wheel time picker and a slogan field from
 * the Remind passed in the intent, or from a fresh default when none is passed. Delete and save
 * each read the cached JSON reminder list from MMKV under a key built with appendGuid, change it,
 * write it back, mirror the change to CalendarManager, and post a refresh event before finishing.
 * The click listeners read remind, which loadData assigns, so loadData must have run before any
 * click.
 */
package com.drasatro.duck.feature.user.remind

import android.content.Context
import android.content.Intent
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.CycleBillDialog
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.module.calendar.CalendarManager
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.stringArray
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.wheelview.TimePickerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_remind_edit.*
import java.util.ArrayList
import java.util.Calendar

class RemindEditActivity : BaseActivity2() {

  val sloganArr by lazy {
    stringArray(R.array.remind_slogan_arr)
  }

  /**
   * Set only in loadData when no Remind extra arrives; it hides the delete button and chooses
   * between add and update on save.
   */
  var isNew = false

  lateinit var remind: Remind

  override fun initView() {
    time_picker_view.setVisibleItems(5)

    SoftInputHelper.attach(this)
        .moveBy(scroll_view)
        .moveWith(et_slogan, et_slogan)
  }

  override fun loadData() {

    // A missing extra, as when start is called with the default null, means a new reminder with
    // cycle 1 and the first slogan.
    var remind = intent.getParcelableExtra<Remind>("remind")
    if (remind == null) {
      isNew = true
      remind = Remind().apply {
        cycle = 1
        slogan = sloganArr[0]
      }
    }
    this.remind = remind

    if (isNew) {
      tv_delete.gone(true)
    } else {
      tv_title.text = "修改记账提醒"
    }

    // New reminders start at the current time; existing ones keep today's date but take their
    // saved hour and minute.
    time_picker_view.resetDate(Calendar.getInstance().apply {
      if (!isNew) {
        set(Calendar.HOUR_OF_DAY, remind.hour)
        set(Calendar.MINUTE, remind.minute)
      }
    })

    refreshCycle()

    et_slogan.setText(remind.slogan)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_remind_edit
  }

  fun refreshCycle() {
    tv_cycle_value.text = CycleCalcHelper.getCycleString(remind)
  }

  override fun initListener() {
    tv_delete.setOnClickListener {
      // Reminders are cached as a JSON array; unreadable data leaves the list empty
      val key = "remind_list_json_cache".appendGuid()
      val json = MMKVUtil.get(key, "")
      val list = ArrayList<Remind>()
      try {
        val gson = Gson()
        val arr = JsonParser().parse(json).asJsonArray
        for (element in arr) {
          list.add(gson.fromJson(element, Remind::class.java))
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Removal depends on Remind's equals to match the cached copy; with no match the list is
      // written back unchanged.
      list.remove(remind)
      MMKVUtil.put(key, Gson().toJson(list))
      // Only open reminders are removed from the calendar, looked up by localId.
      if (remind.isOpen) {
        CalendarManager.delete(remind.localId)
      }
      post(Event(Event.TYPE_REFRESH_REMIND))
      UMUtils.onEvent("remind_delete")
      finish()
    }
    tv_cycle.setOnClickListener {
      CycleBillDialog.showRemindCycleDialog(this, remind) {
        refreshCycle()
      }
    }
    // Shared by every dice click and wrapped to 0 after the last slogan, so with three slogans
    // taps show entries 0, 1, 2, 0. The first tap shows the same slogan a new reminder starts
    // with.
    var sloganIdx = 0
    iv_dice.setOnClickListener {
      if (sloganIdx == sloganArr.size) {
        sloganIdx = 0
      }
      et_slogan.setText(sloganArr[sloganIdx])
      et_slogan.setSelection(et_slogan.text.length)
      sloganIdx++
    }
    tv_save.setOnFastClickListener {
      remind.slogan = et_slogan.text.toString().trim()
      if (remind.slogan.isEmpty()) {
        toast { "请输入提醒内容" }
        return@setOnFastClickListener
      }
      // A cycle of 0 counts as no repeat chosen; new reminders start at 1.
      if (remind.cycle == 0) {
        toast { "请选择重复周期" }
        return@setOnFastClickListener
      }

      // Hour and minute are taken from the picker only after both checks pass, so an early return
      // leaves them as loaded, though the trimmed slogan is already stored on remind.
      val (hour, minute) = time_picker_view.getSelectedTime()
      remind.hour = hour
      remind.minute = minute

      if (isNew) {
        // Creating a reminder unlocks the OPEN_BILL_REMIND medal before the list is stored.
        HymMedalHelper.unLock(MedalType.OPEN_BILL_REMIND)
        val key = "remind_list_json_cache".appendGuid()
        val json = MMKVUtil.get(key, "")
        val list = ArrayList<Remind>()
        try {
          val gson = Gson()
          val arr = JsonParser().parse(json).asJsonArray
          for (element in arr) {
            list.add(gson.fromJson(element, Remind::class.java))
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
        list.add(remind)
        MMKVUtil.put(key, Gson().toJson(list))
        CalendarManager.add(remind)
      } else {
        val key = "remind_list_json_cache".appendGuid()
        val json = MMKVUtil.get(key, "")
        val list = ArrayList<Remind>()
        try {
          val gson = Gson()
          val arr = JsonParser().parse(json).asJsonArray
          for (element in arr) {
            list.add(gson.fromJson(element, Remind::class.java))
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // Replace the cached entry in place
        val index = list.indexOf(remind)
        // If no cached entry matches, the list is stored unchanged but the calendar is still
        // updated.
        if (index != -1) {
          list.removeAt(index)
          list.add(index, remind)
        }
        MMKVUtil.put(key, Gson().toJson(list))
        CalendarManager.update(remind)
      }
      post(Event(Event.TYPE_REFRESH_REMIND))

      // Both the create and edit paths send these analytics events, using the repeat string and
      // the hour.
      UMUtils.onEvent("remind_create_repeat", UMUtils.getRemindRepeatString(remind))
      UMUtils.onEvent("remind_create_time", remind.hour.toString())
      finish()
    }
  }

  companion object {

    @JvmStatic
    fun start(context: Context, remind: Remind? = null) {
      Intent(context, RemindEditActivity::class.java)
          .apply {
            putExtra("remind", remind)
          }
          .let {
            context.startActivity(it)
          }
    }
  }
}
