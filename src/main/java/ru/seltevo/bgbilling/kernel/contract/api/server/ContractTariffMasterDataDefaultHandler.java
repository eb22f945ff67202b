/*
 * Builds the contract tariff form data for new, edit, copy and change modes: a draft
 * ContractTariff, the tariff plans the contract may choose, and the tariff group choices. get must
 * run first. It stores the param and user id, then loads into fields the contract, the plan ids of
 * the contract's default group and of the edited tariff's group, and the contract's label ids.
 * After that it dispatches on the mode. getTariffs, checkUserFilter and checkContractLabel read
 * that state, and getTariffGroups caches its list on the instance, so each instance carries one
 * request's state.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffMasterDataHandler;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

/**
 * Расширение для {@link ContractTariffMasterData}. Основное назначение - фильтрация списка тарифов в зависимости от
 * значений свойств. 
 */
public class ContractTariffMasterDataDefaultHandler implements ContractTariffMasterDataHandler
{
    private int userId;
    private Contract contract = null;
    /**
     * Filled on the first getTariffGroups call and reused for later calls on this instance.
     */
    private List<IdTitle> tariffGroups = null;
    
    private ContractTariffMasterDataParam param;
    /**
     * Plan ids allowed by the "tariffGroup" filter key; stays empty when no group resolves.
     */
    private List<Integer> tariffGroupPlanIds = new ArrayList<>();
    /**
     * Plan ids of the contract's default tariff group, read by the "tariffGroupDefault" key and
     * reused when the edited tariff's group is -1.
     */
    private List<Integer> tariffGroupDefaultPlanIds = new ArrayList<>();
    private List<Integer> contractLabelIds = new ArrayList<>();

    @Override
    public ContractTariffMasterData get(ContractTariffMasterDataParam contractTariffMasterDataParam, int userId) throws Exception
    {
        // Stored before any lookup because the mode methods later reach param through getTariffs
        // and checkUserFilter.
        param = contractTariffMasterDataParam;
        this.userId = userId;

        ServerContext context = ServerContext.get();
        // One TariffGroupDao serves both group lookups and is closed when this block ends.
        try(TariffGroupDao tariffGroupDao = new TariffGroupDao(context.getConnection())){
            contract = ContractDao.getContract(context.getConnection(), param.getContractId());
            // A null result leaves tariffGroupDefaultPlanIds as the empty list it started with.
            ContractTariffGroup tariffGroupDefault = new ContractTariffGroupDao(context.getConnection()).get(param.getContractId());
            if(tariffGroupDefault != null){
                tariffGroupDefaultPlanIds = getTariffGroupIds(tariffGroupDao, tariffGroupDefault.getTariffGroupId());
            }
            // Group id -1 on the edited tariff means "use the contract default group". Id 0 (not
            // set) leaves tariffGroupPlanIds empty, so "tariffGroup" filtering matches nothing.
            if(param.getContractTariffId() > 0)
            {
                // If no record matches the id, tariffGroupPlanIds stays empty.
                ContractTariff contractTariff = new ContractTariffDao(context.getConnection()).get(param.getContractTariffId());
                if(contractTariff != null){
                    if(contractTariff.getTariffGroupId() > 0){
                        tariffGroupPlanIds = getTariffGroupIds(tariffGroupDao, contractTariff.getTariffGroupId());
                    }else if(contractTariff.getTariffGroupId() == -1){
                        // Assigns the same list object, not a copy.
                        tariffGroupPlanIds = tariffGroupDefaultPlanIds;
                    }
                }
            }
            else
            {
                // With no existing tariff (id 0 or less), the default group's plans become the
                // "tariffGroup" set.
                tariffGroupPlanIds = tariffGroupDefaultPlanIds;
            }
            contractLabelIds = new ContractLabelManager(context.getConnection()).getContractLabelIds(param.getContractId());
        }
        
        // Any mode besides these four returns null; a null mode throws NullPointerException, as
        // any enum switch does.
        switch(contractTariffMasterDataParam.getMode())
        {
            case NEW:
                return tariffNew(param.getContractId());
            case EDIT:
                return tariffEdit(param.getContractTariffId());
            case COPY:
                return tariffCopy(param.getContractTariffId());
            case CHANGE:
                return tariffChange(param.getContractTariffId());
            default:
                return null;
        }
    }

    /**
     * Maps a group to the ids of its plans: a group holding plans 4 and 9 gives [4, 9]. An unknown
     * group gives an empty list. For a found group, the list comes from Stream.toList and cannot
     * be modified.
     */
    protected List<Integer> getTariffGroupIds(TariffGroupDao tariffGroupDao, int tariffGroupId) throws Exception{
        TariffGroup tariffGroup = tariffGroupDao.get(tariffGroupId);
        if (tariffGroup != null){
            return tariffGroup.getPlanList().stream().map( a -> a.getId() ).toList();
        }
        return new ArrayList<>();
    }

    @Override
    public ContractTariffMasterData tariffNew(int contractId) throws Exception
    {
        // подготовка данных по умолчанию
        ContractTariff contractTariff = new ContractTariff()
            .setContractId(contractId)
            .setPeriod(new Period(LocalDate.now(), null)); // сейчас

        // getTariffs still looks up param's contract tariff id, so a new tariff's plan list
        // depends on that id finding no record.
        return new ContractTariffMasterData()
            .setContractTariff(contractTariff)
            .setTariffs(getTariffs())
            .setTariffGroups(getTariffGroups());
    }

    @Override
    public ContractTariffMasterData tariffEdit(int contractTariffId) throws Exception
    {
        return new ContractTariffMasterData()
            .setContractTariff(contractTariff(contractTariffId))
            .setTariffs(getTariffs())
            .setTariffGroups(getTariffGroups());
    }

    /**
     * Starts from the stored tariff, restarts its period today with no end, records the source id
     * and sets the id to 0. If the source tariff is missing, the chained setter throws
     * NullPointerException.
     */
    @Override
    public ContractTariffMasterData tariffCopy(int contractTariffId) throws Exception
    {
        // подготовка данных по умолчанию
        ContractTariff newContractTariff = contractTariff(contractTariffId)
            .setPeriod(new Period(LocalDate.now(), null)) // сейчас
            .setReplacedFromContractTariffId(contractTariffId);
        newContractTariff.setId(0);

        return new ContractTariffMasterData()
            .setContractTariff(newContractTariff)
            .setTariffs(getTariffs())
            .setTariffGroups(getTariffGroups());
    }

    /**
     * Behaves like tariffCopy, except the comment is blanked as well.
     */
    @Override
    public ContractTariffMasterData tariffChange(int contractTariffId) throws Exception
    {
        // подготовка данных по умолчанию
        ContractTariff newContractTariff = contractTariff(contractTariffId)
            .setComment("")
            .setPeriod(new Period(LocalDate.now(), null)) // сейчас
            .setReplacedFromContractTariffId(contractTariffId);
        newContractTariff.setId(0);

        return new ContractTariffMasterData()
            .setContractTariff(newContractTariff)
            .setTariffs(getTariffs())
            .setTariffGroups(getTariffGroups());
    }

    /**
     * Opens a new ContractTariffDao on each call, so the mode methods and getTariffs each query
     * separately; the result may be null.
     */
    protected ContractTariff contractTariff(int contractTariffId) throws SQLException
    {
        ServerContext context = ServerContext.get();
        return new ContractTariffDao(context.getConnection()).get(contractTariffId);
    }

    @Deprecated
    protected List<TariffPlan> contractTariffs() throws Exception
    {
        return tariffPlans();
    }

    /**
     * Returns every tariff plan unfiltered; the DAO closes once the list is read.
     */
    protected List<TariffPlan> tariffPlans() throws Exception
    {
        ServerContext context = ServerContext.get();
        try(TariffPlanDao tariffDao = new TariffPlanDao(context.getConnection())){
           return tariffDao.list();
        }
    }

    protected List<TariffGroup> contractTariffGroups() throws Exception
    {
        ServerContext context = ServerContext.get();
        try(TariffGroupDao tariffGroupDao = new TariffGroupDao(context.getConnection())){
           return tariffGroupDao.list();
        }
    }

    /**
     * The -1 id is the value get reads on a tariff as "use the contract default group".
     */
    protected IdTitle getTariffGroupDefault()
    {
        return new IdTitle(-1, "<по умолчанию>");
    }

    /**
     * Id 0 is the unset case in get, which leaves the "tariffGroup" plan set empty.
     */
    protected IdTitle getTariffGroupNoSet()
    {
        return new IdTitle(0, "<не установлена>");
    }

    protected List<IdTitle> getTariffGroups() throws Exception
    {
        if(tariffGroups == null){
            // Copied into an ArrayList because Stream.toList is unmodifiable and two entries are
            // inserted at the head.
            tariffGroups = new ArrayList<>(contractTariffGroups().stream()
                .map( IdTitle::toIdTitle )
                .toList());
            tariffGroups.add(0, getTariffGroupNoSet());
            // Inserting at index 0 twice places the default entry before the unset one, so groups
            // [A, B] become [-1 default, 0 not set, A, B].
            tariffGroups.add(0, getTariffGroupDefault());
        }
        return tariffGroups;
    }

    protected List<IdTitle> getTariffs() throws Exception
    {
        // Plan id of the tariff being edited, or 0 when param's tariff id finds no record.
        int tariffPlanId = Optional.ofNullable(contractTariff(param.getContractTariffId()))
            .map( a -> a.getTariffPlanId() )
            .orElse(0);

        // The current plan is dropped here and re-added at the head below. The remaining plans
        // must be in use, match the person type, pass the label check and pass the filter key.
        // filterFace 0 admits any contract; otherwise filterFace minus one must equal the person
        // type, so 1 admits type 0 and 2 admits type 1.
        List<IdTitle> tariffs = new ArrayList<>(tariffPlans().stream()
            .filter( a -> a.getId() != tariffPlanId )
            .filter( a -> a.isUsed())
            .filter( a -> a.getFilterFace() == 0 || a.getFilterFace() - 1 == contract.getPersonType() )
            .filter( a -> checkContractLabel(a.getFilterContractLabelIds()) )
            .filter( a -> checkUserFilter(a) )
            .map( IdTitle::toIdTitle )
            .toList());

        if(param.getContractTariffId() > 0)
        {
            // The current plan is always listed first, even if filters would drop it. When the
            // plan is missing, the placeholder uses the plan id as its id and shows it in its
            // title.
            tariffs.add(0, tariffPlans().stream()
                .filter( a -> a.getId() == tariffPlanId )
                .findFirst()
                .map(IdTitle::toIdTitle)
                .orElse(new IdTitle(tariffPlanId, "??? [#"+tariffPlanId+"]")) );
        }

        return tariffs;
    }

    /**
     * Проверка на соответствие условиям пользовательского списка тарифных планов
     * @param tariffPlan
     */
    protected boolean checkUserFilter(TariffPlan tariffPlan)
    {
        // A null filter key throws NullPointerException in the string switch. An unrecognised key
        // rejects every plan, so getTariffs keeps at most the current plan.
        return switch(param.getFilterKey())
        {
            case "tariffGroup" -> tariffGroupPlanIds.contains( tariffPlan.getId() );
            case "tariffGroupDefault" -> tariffGroupDefaultPlanIds.contains( tariffPlan.getId() );
            case "noSelect" -> true;
            default -> false;
        };
    }

    /**
     * Основной набор тарифных планов может быть сужен в зависимости от заданного набора меток.
     * При наличии набора меток тарифный план должен иметь
     * хотя бы 1 метку из набора.
     *
     * @param tariffContractLabelIds
     */
    protected boolean checkContractLabel(List<Integer> tariffContractLabelIds)
    {
        if(tariffContractLabelIds == null || tariffContractLabelIds.isEmpty())
        {
            // тариф без указания наборов меток, доступен всем
            return true;
        }

        if(contractLabelIds == null || contractLabelIds.isEmpty())
        {
            // у договора не заданы метки, а в тарифе есть, доступ запрещен
            return false;
        }

        // Plan labels [3, 7] with contract labels [7] pass at 7; with contract labels [5], the
        // check falls through to false.
        for(int labelId : tariffContractLabelIds)
        {
            if(contractLabelIds.contains(labelId))
            {
                // есть хотя бы одна метка договора
                return true;
            }
        }

        return false;
    }

    /**
     * These getters expose to subclasses the state that get stored. Before get runs, param is null
     * and the getters that read it throw NullPointerException.
     */
    protected int getContractId()
    {
        return param.getContractId(); 
    }
    
    protected Contract getContract()
    {
        return contract;
    }

    protected List<Integer> getContractLabelIds()
    {
        return contractLabelIds;
    }

    protected int getTariffId()
    {
        return param.getContractTariffId(); 
    }

    protected String getFilterKey()
    {
        return param.getFilterKey();
    }

    protected ContractTariffMasterDataParam getParam()
    {
        return param;
    }

    protected int getUserId()
    {
        return userId;
    }
}
