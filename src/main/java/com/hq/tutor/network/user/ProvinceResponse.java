/*
 * Mirrors a four-level address tree for getProvince: provinces hold cities, cities hold regions
 * and regions hold schools. Each level is a list of static nested classes named after its JSON
 * key. The commented sample at the end shows the expected shape, including a city whose regions
 * list is empty.
 */
package com.hq.tutor.network.user;

import java.util.List;

public class ProvinceResponse {

    /**
     * Null if the reply has no provinces key, so walking the tree needs a null check at every list
     * level.
     */
    public List<Province> provinces;

    public static class Province {
        public String province;
        public List<City> cities;
        public static class City {
            public String city;
            /**
             * Can be an empty list, as the sample's second city shows, and null if the key is
             * absent.
             */
            public List<Region> regions;

            public static class Region {
                public String region;
                public List<School> schools;
                public static class School {
                    /**
                     * A school carries only its name string, with no id.
                     */
                    public String school;
                }
            }
        }
    }

/*
    "data": {
        "provinces": [
            {
                "province": "辽宁省",
                "cities": [
                    {
                        "city": "沈阳市",
                        "regions": [
                            {
                                "region": "和平区",
                                "schools": [
                                    {
                                        "school": "沈阳市第二十三中学"
                                    },
                                    {
                                        "school": "沈阳市第三十一中学"
                                    }
                                ]
                            },
                            {
                                "region": "浑南区",
                                "schools": [
			                        {
                                        "school": "沈阳市第一中学"
                                    }
                                ]
                            }
                        ]
                    },
                    {
                        "city": "抚顺市",
                        "regions": []
                    }
                ]
            }
        ]
    },*/
}
