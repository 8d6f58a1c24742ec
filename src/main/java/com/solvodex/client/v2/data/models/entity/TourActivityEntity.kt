package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table keyed by tourActivityId; isSelected carries a schema default of false so rows added
 * by a migration get a value, while nullable columns may be absent for an activity and must be
 * handled by readers.
 */
@Entity(tableName = "TourActivity")
data class TourActivityEntity(
    @PrimaryKey var tourActivityId: Int,
    @ColumnInfo //Активность
    val activityId: Int,
    @ColumnInfo //Порядок
    val sequence: Int,
    @ColumnInfo(defaultValue = "false") //Выбрана ли активность
    val isSelected: Boolean,
    @ColumnInfo //Следующий транспорт
    val nextTransportId: Int?,
    @ColumnInfo //Система оплаты
    val paymentType: Int,
    @ColumnInfo //Тип цены
    val priceType: Int,
    @ColumnInfo //Уровень цены
    val priceLevel: Int?,
    @ColumnInfo //Минимальная цена
    val costMin: Double?,
    @ColumnInfo //Максимальная цена
    val costMax: Double?,
    @ColumnInfo //Валюта цены
    val currencyId: Int?,
    @ColumnInfo //Приписка
    val costPrefix: String?,
    @ColumnInfo //Единица измерения
    val costUnit: String?,
    @ColumnInfo //Состояние бронирования
    val bookingState: Int?,
    @ColumnInfo //Номер бронирования
    val confirmation: String?,
    @ColumnInfo //Текст о транспорте
    val transportText: String?,
    @ColumnInfo //Тип документов ontrip
    val ontripDocumentsType: Int?,
    @ColumnInfo //Отображение на карте
    val displayOnMap: Boolean?
)
