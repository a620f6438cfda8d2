// Stand-in for the host platform SDK class ManifestUtils: adds the profiles' task output parameters to the manifest.
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder.Parameter;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder.Service;

public class ManifestUtils {

    /** Each profile's task output parameter becomes an output parameter of the service with the same url, once per name. */
    public static void updateManifest(PluginMetaDataHolder manifest) {
        for (Profile profile : ProfilesHolder.getInstance().getProfiles().getMap().values()) {
            for (Service service : manifest.services) {
                ProfileService profileService = profile.getServiceByUrl(service.url);
                if (profileService == null || profileService.getTaskOutputParameters() == null) {
                    continue;
                }
                for (ProfileParameter profileParameter : profileService.getTaskOutputParameters()) {
                    if (service.outputParameters.stream().noneMatch(p -> p.name.equals(profileParameter.getName()))) {
                        Parameter parameter = new Parameter();
                        parameter.name = profileParameter.getName();
                        parameter.displayName = profileParameter.getName();
                        parameter.type = "string";
                        service.outputParameters.add(parameter);
                    }
                }
            }
        }
    }
}
