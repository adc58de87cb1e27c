/*
 * Pairs the manifest reader with the user configuration that manifest values override.
 */
package ir.dorravo.attribution

import ir.dorravo.utils.common.ManifestReader

class AttributionConfig(
        val manifestReader: ManifestReader,
        val userConfiguration: UserConfiguration
)

typealias AppManifest = AttributionConfig
