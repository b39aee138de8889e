package com.example.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.local.dao.CategoryDao
import com.example.data.local.dao.GoalDao
import com.example.data.local.dao.HabitDao
import com.example.data.local.dao.NoteDao
import com.example.data.local.dao.RoutineDao
import com.example.data.local.dao.TaskDao
import com.example.data.local.entity.CategoryEntity

abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun taskDao(): TaskDao
    abstract fun goalDao(): GoalDao
    abstract fun noteDao(): NoteDao
    abstract fun habitDao(): HabitDao
    abstract fun routineDao(): RoutineDao

    companion object {
        /**
         * Volatile lets threads that read INSTANCE outside the lock see the instance once it is
         * assigned.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding an Activity; any schema
                // version change without a migration drops all tables and their data. INSTANCE is
                // read again inside the lock, so a second caller gets the first one's instance.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "northwind_planner.db"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(object : Callback() {
                        // Seeds the default categories when the database file is first created.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            // Seeding runs inside the creating transaction, so the first query
                            // already sees the categories and ensureDefaultCategories adds none.
                            DEFAULT_CATEGORIES.forEach { c ->
                                db.execSQL(
                                    "INSERT INTO categories (name, colorHex, isDefault, orderIndex) VALUES (?, ?, ?, ?)",
                                    arrayOf<Any>(c.name, c.colorHex, 1, c.orderIndex)
                                )
                            }
                        }
                    })
                    .build()
                    .also { INSTANCE = it }
            }
        }

        /**
         * orderIndex 0 to 7 sets display order; names are stored exactly as written.
         */
        val DEFAULT_CATEGORIES: List<CategoryEntity> = listOf(
            CategoryEntity(name = "کار", colorHex = "#5C8788", isDefault = true, orderIndex = 0),
            CategoryEntity(name = "شخصی", colorHex = "#D5AF50", isDefault = true, orderIndex = 1),
            CategoryEntity(name = "خانه", colorHex = "#6A8D73", isDefault = true, orderIndex = 2),
            CategoryEntity(name = "خرید", colorHex = "#C88A4B", isDefault = true, orderIndex = 3),
            CategoryEntity(name = "تحصیل", colorHex = "#5A7394", isDefault = true, orderIndex = 4),
            CategoryEntity(name = "سلامتی", colorHex = "#4B8A6E", isDefault = true, orderIndex = 5),
            CategoryEntity(name = "خانواده", colorHex = "#A96E78", isDefault = true, orderIndex = 6),
            CategoryEntity(name = "سایر", colorHex = "#7E8888", isDefault = true, orderIndex = 7)
        )
    }
}
