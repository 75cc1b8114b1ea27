package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A Context property delegate for a DataStore that keeps one value as JSON in a file named after
 * the serializer; one instance per process.
 */
internal class DataStoreContainer<T>(private val serializer: KSerializer<T>) : ReadOnlyProperty<Context, DataStore<T>> {

    private var dataStore: DataStore<T>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<T> = synchronized(this) {
        dataStore ?: DataStoreFactory.create(
            serializer = object : Serializer<T> {
                override val defaultValue: T = Json.decodeFromString(serializer, "{}")

                override suspend fun readFrom(input: InputStream): T =
                    Json.decodeFromString(serializer, input.readBytes().decodeToString())

                override suspend fun writeTo(t: T, output: OutputStream) =
                    output.write(Json.encodeToString(serializer, t).encodeToByteArray())
            },
            produceFile = { File(thisRef.applicationContext.filesDir, "${serializer.descriptor.serialName}.json") }
        ).also { dataStore = it }
    }
}
