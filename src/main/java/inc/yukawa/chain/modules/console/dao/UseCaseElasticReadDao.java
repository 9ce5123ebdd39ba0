/*
 * Reads UseCase documents through the inherited ElasticReadDao from an Elasticsearch index named
 * by the chain.console.usecase.data.topic property. findQueryBuilder turns a UseCaseFilter into
 * one bool query with criteria on the use case itself and a multi-field keyword search. Unless
 * step search is switched off, it also adds criteria on the steps and on their errors.
 * searchRequestFor then drops the steps from the returned source unless they are asked for, and
 * mapOrderBy rewrites the names of sort fields.
 */
package inc.yukawa.chain.modules.console.dao;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.elastic.dao.ElasticReadDao;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.LogErrorFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.util.Arrays;
import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class UseCaseElasticReadDao extends ElasticReadDao<String, UseCase, UseCaseFilter> {

   /**
    * Text fields that get a ".keyword" suffix when used for sorting, so "steps.message" sorts on
    * "steps.message.keyword".
    */
   private static final List<String> FULL_TEXT_FIELDS = Arrays.asList(
      "name", "appName", "transaction", "requestUri",
      "steps.name", "steps.useCase", "steps.transaction", "steps.message", "steps.endpoint", "steps.data.text", "steps.data.contentType",
      "steps.error.message", "steps.error.stack"
   );

   /**
    * Fields searched by the free keyword when step search is explicitly off.
    */
   private static final String[] KEYWORD_FIELDS = new String[]{
      "_id", "name", "parentUseCaseId", "status"
   };

   /**
    * Superset of KEYWORD_FIELDS that adds step and step-error fields; it is used when searchSteps
    * is null or true.
    */
   private static final String[] KEYWORD_FIELDS_WITH_STEPS = new String[]{
      "_id", "name", "parentUseCaseId", "status",
      "steps.name", "steps.transaction", "steps.message", "steps.endpoint", "steps.requestUri", "steps.username", "steps.data.text",
      "steps.thread", "steps.error.clazz", "steps.error.message", "steps.error.stack"
   };

   @Autowired
   public UseCaseElasticReadDao(RestHighLevelClient restClient, ObjectMapper mapper, @Value("${chain.console.usecase.data.topic}") String index) {
      super(index, restClient, mapper, UseCase.class);
   }

   @Override
   protected BoolQueryBuilder findQueryBuilder(UseCaseFilter filter) {
      // Each helper gets a getter reference instead of a value, and the inherited helper reads it;
      // every criterion goes into this single bool query.
      BoolQueryBuilder builder = QueryBuilders.boolQuery();
      multiTermsQueryOn(builder, filter::getUseCaseIds, "_id");
      termsQueryOn(builder, filter::getParentUseCaseId, "parentUseCaseId");
      matchQueryOn(builder, filter::getName, "name");
      multiTermsQueryOn(builder, filter::getStatuses, "status");
      rangeQueryOn(builder, filter::getStart, "start");
      rangeQueryOn(builder, filter::getEnd, "end");

      multiMatchQueryOn(builder, filter::getKeyword, keywordFields(filter));

      LogEntryFilter entryFilter = filter.getEntryFilter();
      // A null searchSteps counts as true, so only an explicit Boolean.FALSE skips the step
      // criteria; a null entry filter skips them as well.
      if (entryFilter != null && !Boolean.FALSE.equals(filter.getSearchSteps())) {
         multiTermsQueryOn(builder, entryFilter::getIds, "steps.id");
         matchQueryOn(builder, entryFilter::getName, "steps.name");
         matchQueryOn(builder, entryFilter::getTransaction, "steps.transaction");
         matchQueryOn(builder, entryFilter::getMessage, "steps.message");
         matchQueryOn(builder, entryFilter::getEndpoint, "steps.endpoint");

         multiTermsQueryOn(builder, entryFilter::getLevels, "steps.level");
         multiTermsQueryOn(builder, entryFilter::getTypes, "steps.type");
         matchQueryOn(builder, entryFilter::getRequestUri, "steps.requestUri");
         termsQueryOn(builder, entryFilter::getThread, "steps.thread");
         termsQueryOn(builder, entryFilter::getUsername, "steps.username");

         termsQueryOn(builder, entryFilter::getAppId, "steps.appId");
         termsQueryOn(builder, entryFilter::getAppName, "steps.appName");

         matchQueryOn(builder, entryFilter::getData, "steps.data.text");

         // Error criteria need an error filter nested inside the entry filter, and they target the
         // steps.error fields.
         LogErrorFilter errorFilter = entryFilter.getErrorFilter();
         if (errorFilter != null) {
            termsQueryOn(builder, errorFilter::getClazz, "steps.error.clazz");
            matchQueryOn(builder, errorFilter::getMessage, "steps.error.message");
            matchQueryOn(builder, errorFilter::getStack, "steps.error.stack");
         }
      }
      return builder;
   }

   private String[] keywordFields(UseCaseFilter filter) {
      // Uses the same tri-state rule as findQueryBuilder, so that the keyword search covers steps
      // exactly when the step criteria apply.
      if (!Boolean.FALSE.equals(filter.getSearchSteps())) {
         return KEYWORD_FIELDS_WITH_STEPS;
      }
      return KEYWORD_FIELDS;
   }

   @Override
   protected SearchRequest searchRequestFor(QueryBuilder query, UseCaseFilter filter) {
      SearchRequest searchRequest = super.searchRequestFor(query, filter);
      // Only an explicit TRUE loads steps. With null or false, "steps" is excluded, while the null
      // include list keeps every other field. A null filter leaves the inherited request
      // unchanged.
      if (filter != null && !Boolean.TRUE.equals(filter.getLoadSteps())) {
         // leave the steps out of the returned source unless they are requested
         searchRequest.source().fetchSource(null, "steps");
      }
      return searchRequest;
   }

   @Override
   protected String mapOrderBy(String field) {
      // "useCaseId" is the exposed name for the document id, so sorting uses "_id".
      if ("useCaseId".equals(field)) {
         field = "_id";
      } else if (FULL_TEXT_FIELDS.contains(field)) {
         // full text fields are sorted by their keyword sub-field
         field = field + ".keyword";
      } else {
         // Fields that are neither the id nor full text keep whatever mapping the inherited DAO
         // applies.
         field = super.mapOrderBy(field);
      }
      return field;
   }

}
