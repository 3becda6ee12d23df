/*
 * A stateless singleton Function that ResourceApiRepository.fetchSortResources passes to
 * Transformations.map. For each emitted value it calls sanitizeDataResult, which may rewrite
 * result and errorMsg in place, and returns that same object.
 */
package app.resource.v1.remote;

import android.arch.core.util.Function;

import com.elnoren.mobile.resource.bean.SortResult;
import com.fanzhou.loader.Data1;

import app.network.Resource2;

public final class DataErrorMapper implements Function<Resource2<Data1<SortResult>>, Resource2<Data1<SortResult>>> {
        public static final DataErrorMapper INSTANCE = new DataErrorMapper();

        private DataErrorMapper() {
        }

        @Override
        public Resource2<Data1<SortResult>> apply(Resource2<Data1<SortResult>> response) {
            ResourceApiRepository.sanitizeDataResult(response);
            return response;
        }
    }
